/*
 * Packs each state of a deterministic automaton into a two-row int table and stores the return
 * objects of final states in an AVL tree keyed by column. createStateArcs spreads a state's arcs
 * over consecutive columns from its id, using addNext to keep symbols ascending, as the binary
 * search in MatrixEx needs. Row 0 holds the symbols, the first also carrying the arc count, and
 * row 1 the target columns. insert adds each final state's id and object to the tree, rebalancing
 * in place.
 */
package clark.fa;

import java.util.LinkedList;

public class MatrixConstructor {
    
    /**
     * Columns id to id+arcs-1 belong to this state, and states[c] must give the start column of
     * the state for class c.
     */
    public static void createStateArcs(int[][] matrix,
            int[] states,
            int id,
            ClassDescription mainState,
            AVLMatrix matrixRet,
            LinkedList objectList) {
        int arcs = mainState.arcs.length;
        int indexEnd = arcs + id;
        char[] to = new char[arcs];
        int[] ends = new int[arcs];
        // A state without arcs still takes column id with both rows 0, which MatrixEx reads as
        // final (row 1 at most 0), and its return object is recorded below.
        if (indexEnd == id) {
            matrix[0][id] = 0;
            matrix[1][id] = 0;
        } else {
            // 0 marks an empty slot for addNext.
            for (int i = 0; i < arcs; i++) to[i] = 0;
            for (int i = 0; i < arcs; i++)
                addNext(
                    to,
                    ends,
                    mainState.arcs[i],
                    states[mainState.classes[i]]);

            // Example: three arcs starting with 'a' (97) give (3 << 16) | 97 = 196705; MatrixEx
            // splits it with >> 16 and & 0xFFFF, so counts and symbols must fit in 16 bits.
            matrix[0][id] = (arcs << 16) | to[0];
            // Finality rides on the sign of the first target; readers take Math.abs to get the
            // column.
            matrix[1][id] = (mainState.isFinal) ? -1 * ends[0] : ends[0];
            int k = 1;
            for (int i = id + 1; i < indexEnd; i++) {
                matrix[0][i] = to[k];
                matrix[1][i] = ends[k];
                k++;
            }
            if (!mainState.isFinal)
                return;
        }

        // A root value of -1 means the tree is empty, so the first final state fills the root
        // instead of adding a node.
        if (matrixRet.getValue() == -1) {
            matrixRet.setValue(id);
            matrixRet.setObject(mainState.retO);
        } else {
            insert(matrixRet, id, mainState.retO);
        }

        if (objectList != null)
            objectList.add(mainState.retO);
    }

    /**
     * Puts next with target value into symbols, kept ascending with 0 ending the used part; a
     * symbol already present only gets its target replaced. Example: [b, d, 0] with c stops at i =
     * 1, d moves to index 2 and c takes index 1.
     */
    public static void addNext(
        char[] symbols,
        int[] nexts,
        char next,
        int value) {

        int i = 0;
        while ((symbols[i] < next) && (symbols[i] != 0))
            i++;

        if (symbols[i] == next)
            nexts[i] = value;
        else if (symbols[i] == 0) {
            symbols[i] = next;
            nexts[i] = value;
        } else {
            char otherSymbol;
            int otherNext;
            // Shifts the pairs from i onward one place right, carrying each displaced pair in
            // lastSymbol and lastnext.
            char lastSymbol = symbols[i];
            int lastnext = nexts[i];
            int k = i;
            i++;
            while (symbols[i] != 0) {
                otherSymbol = symbols[i];
                otherNext = nexts[i];

                symbols[i] = lastSymbol;
                nexts[i] = lastnext;

                lastSymbol = otherSymbol;
                lastnext = otherNext;

                i++;
            }
            symbols[i] = lastSymbol;
            nexts[i] = lastnext;
            symbols[k] = next;
            nexts[k] = value;
        }
    }

    /**
     * Sets returnObject on every node of the subtree, root first; a null subtree does nothing.
     */
    public static void setReturnObjectAux(
        AVLMatrix atsmx,
        Object returnObject) {
        if (atsmx == null)
            return;

        atsmx.setObject(returnObject);
        setReturnObjectAux(atsmx.getLeft(), returnObject);
        setReturnObjectAux(atsmx.getRight(), returnObject);
    }

    /**
     * Adds headValue below head, equal keys going right, and returns whether the subtree grew
     * taller. Balance -1 means left-heavy and 1 right-heavy. Rotations swap values and objects
     * between nodes rather than replacing head, so the caller's reference to the root stays valid.
     */
    public static boolean insert(AVLMatrix head, int headValue, Object headObject) {

        boolean taller = false;

        int tempValue = 0;
        Object tempObject = null;

        if (headValue < head.getValue()) {
            if (head.getLeft() == null) {
                head.setLeft(new AVLMatrix(headValue, 0, headObject));
                taller = true;
            } else
                taller = insert(head.getLeft(), headValue, headObject);

            if (taller)
                switch (head.getBalance()) {

                    case -1:
                        // Single right rotation: head takes its left child's entry, and that child
                        // node is reused as the right child holding head's old entry, with its
                        // former right subtree on its left and head's old right subtree on its
                        // right.
                        if (head.getLeft().getBalance() == -1)
                            {
                            tempValue = head.getValue();
                            tempObject = head.getObject();

                            head.setValue(head.getLeft().getValue());
                            head.setObject(head.getLeft().getObject());

                            AVLMatrix t = head.getLeft();
                            AVLMatrix right = head.getRight();

                            head.setLeft(t.getLeft());

                            head.setRight(t);

                            head.getRight().setLeft(head.getRight().getRight());
                            head.getRight().setRight(right);

                            head.getRight().setValue(tempValue);
                            head.getRight().setObject(tempObject);

                            head.getRight().setBalance(0);

                            head.setBalance(0);
                            taller = false;
                        } else if (head.getLeft().getBalance() == 0)
                            {
                            return true;
                        } else
                            {

                            // Double rotation: head takes the entry of its left child's right
                            // child, and that grandchild node becomes the right child holding
                            // head's old entry.
                            tempValue = head.getValue();
                            tempObject = head.getObject();

                            head.setValue(head.getLeft().getRight().getValue());
                            head.setObject(head.getLeft().getRight().getObject());

                            AVLMatrix t = head.getLeft().getRight();

                            head.getLeft().setRight(
                                head.getLeft().getRight().getLeft());

                            t.setLeft(t.getRight());

                            t.setRight(head.getRight());

                            head.setRight(t);

                            head.getRight().setValue(tempValue);
                            head.getRight().setObject(tempObject);

                            // The reused node still has the grandchild's old balance, which sets
                            // the new balances on both sides.
                            if (head.getRight().getBalance() == 1)
                                head.getLeft().setBalance(-1);
                            else
                                head.getLeft().setBalance(0);

                            if (head.getRight().getBalance() == -1)
                                head.getRight().setBalance(1);
                            else
                                head.getRight().setBalance(0);

                            head.setBalance(0);
                            taller = false;
                        }

                        break;

                    // Left is now higher by one; the subtree grew, so taller stays true.
                    case 0:
                        head.setBalance(-1);
                        break;

                    case 1:
                        // Heights even out, so nothing above changes.
                        head.setBalance(0);
                        taller = false;

                    default:
                }

        } else {

            // Mirror of the left branch.
            if (head.getRight() == null) {
                head.setRight(new AVLMatrix(headValue, 0, headObject));
                taller = true;
            } else
                taller = insert(head.getRight(), headValue, headObject);

            if (taller)
                switch (head.getBalance()) {

                    case -1:
                        head.setBalance(0);
                        taller = false;
                        break;

                    case 0:
                        head.setBalance(1);
                        break;

                    case 1:
                        // Single left rotation, mirroring the left case.
                        if (head.getRight().getBalance() == 1)
                            {
                            tempValue = head.getValue();
                            tempObject = head.getObject();

                            head.setValue(head.getRight().getValue());
                            head.setObject(head.getRight().getObject());

                            AVLMatrix t = head.getRight();
                            AVLMatrix left = head.getLeft();

                            head.setRight(t.getRight());
                            head.setLeft(t);

                            head.getLeft().setRight(head.getLeft().getLeft());
                            head.getLeft().setLeft(left);

                            head.getLeft().setValue(tempValue);
                            head.getLeft().setObject(tempObject);
                            head.getLeft().setBalance(0);

                            head.setBalance(0);
                            taller = false;
                        } else if (head.getRight().getBalance() == 0)
                            {
                            return true;
                        } else
                            {
                            // Double rotation through the right child's left child, mirroring the
                            // left case.
                            tempValue = head.getValue();
                            tempObject = head.getObject();

                            head.setValue(head.getRight().getLeft().getValue());
                            head.setObject(
                                head.getRight().getLeft().getObject());

                            AVLMatrix t = head.getRight().getLeft();

                            head.getRight().setLeft(
                                head.getRight().getLeft().getRight());

                            t.setRight(t.getLeft());
                            t.setLeft(head.getLeft());

                            head.setLeft(t);

                            head.getLeft().setValue(tempValue);
                            head.getLeft().setObject(tempObject);

                            // The reused node still holds the grandchild's old balance at this
                            // point.
                            if (head.getLeft().getBalance() == -1) {
                                head.getRight().setBalance(1);
                            } else {
                                head.getRight().setBalance(0);
                            }

                            if (head.getLeft().getBalance() == 1) {
                                head.getLeft().setBalance(-1);
                            } else {
                                head.getLeft().setBalance(0);
                            }

                            head.setBalance(0);
                            taller = false;
                        }

                        break;

                    default:
                }
        }

        return taller;
    }
}
