/*
 * Checks value constraints end to end: each test registers a ValueConstraint in
 * ClarkEditor.MEMORY, builds a processor from a one-entry Value_constraint_query that names it,
 * and runs processDoc on a small parsed document. The constraint has to be stored before
 * constructProcessor is called, because the query carries only the name and an unknown name makes
 * construction throw. Each test uses its own constraint name, since the stored list is shared
 * program state.
 */
package clark.constraints;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.extract.ExtractTest;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Edit Value Constraints (a constraint stored in Memory the way the manager's OK does)
 * and Tools > Apply Value Constraints through the processor UniversalProcessor builds for the
 * query.
 */
public class ValueConstraintsTest {

    @Test
    public void singleValueIsInsertedIntoTheTargetAttribute() throws Exception {
        // Runs before anything touches ClarkEditor.MEMORY, which every later step reads or writes.
        TestProgram.start();
        // The XPath picks only w elements without a pos attribute: the first w ("a") gets pos="N",
        // while the second already has pos="V" and is left alone.
        ValueConstraint vc = new ValueConstraint("vctestPos", "", ValueConstraint.SOME_ATTRIBUTES,
            "//w[not(@pos)]", "N", ValueConstraint.XML_DATA);
        vc.setTargetAttr("pos");
        vc.setExecMode(ValueConstraint.INSERTION_MODE);
        // The current list is copied and extended so the constraints already stored are kept;
        // updateValueConstraints receives the whole list, new entry included.
        Vector all = new Vector(ClarkEditor.MEMORY.getValueConstraints());
        all.add(vc);
        ClarkEditor.MEMORY.updateValueConstraints(all);

        ClarkProcessor p = UniversalProcessor.constructProcessor(ExtractTest.parse("vcq1.xml",
            "<Value_constraint_query><entry type=\"single\">vctestPos</entry></Value_constraint_query>"), 2, null, 1);
        Document d = ExtractTest.parse("vcd1.xml", "<doc><w>a</w><w pos=\"V\">b</w></doc>");
        assertTrue(p.processDoc(d, "vcdoc", null));
        // The parsed string has no whitespace between tags, so the root's first child is the first
        // w and its next sibling is the second.
        Element w1 = (Element) d.getDocumentElement().getFirstChild();
        assertEquals("N", w1.getAttribute("pos"));
        assertEquals("V", ((Element) w1.getNextSibling()).getAttribute("pos"));
    }

    /**
     * Registers a SOME_CHILDREN insertion constraint for every w under the given name, applies it
     * through a processor built for that name, and returns the root's first child, which is the
     * only w in both callers' documents.
     */
    private static Element insertAtFirstChild(String name, String value, String xml) throws Exception {
        ValueConstraint vc = new ValueConstraint(name, "", ValueConstraint.SOME_CHILDREN, "//w", value,
            ValueConstraint.XML_DATA);
        vc.setExecMode(ValueConstraint.INSERTION_MODE);
        // With insPos 1 the tests expect the inserted value to become the w's first child, ahead
        // of a and b.
        vc.insPos = 1;
        Vector all = new Vector(ClarkEditor.MEMORY.getValueConstraints());
        all.add(vc);
        ClarkEditor.MEMORY.updateValueConstraints(all);
        ClarkProcessor p = UniversalProcessor.constructProcessor(ExtractTest.parse(name + "q.xml",
            "<Value_constraint_query><entry type=\"single\">" + name + "</entry></Value_constraint_query>"), 2, null, 1);
        Document d = ExtractTest.parse(name + ".xml", xml);
        assertTrue(p.processDoc(d, "vcdoc", null));
        return (Element) d.getDocumentElement().getFirstChild();
    }

    @Test
    public void valueIsInsertedAtTheGivenChildPosition() throws Exception {
        TestProgram.start();
        assertEquals("n", insertAtFirstChild("vctestNode", "<n/>", "<doc><w><a/><b/></w></doc>").getFirstChild().getNodeName());
        // text, where no element stands before the position
        assertEquals("N", insertAtFirstChild("vctestText", "N", "<doc><w><a/></w></doc>").getFirstChild().getNodeValue());
    }

    @Test
    public void unknownConstraintIsRefused() throws Exception {
        TestProgram.start();
        try {
            UniversalProcessor.constructProcessor(ExtractTest.parse("vcq2.xml",
                "<Value_constraint_query><entry type=\"single\">vcNoSuch</entry></Value_constraint_query>"), 2, null, 1);
            // Reached only if construction accepts the unknown name.
            fail();
        } catch (Exception e) {
            assertEquals("Constraint 'vcNoSuch' not found!", e.getMessage());
        }
    }
}
