/*
 * Describes a font as a name, style and size; equals compares all three fields, and clone builds a
 * fresh instance from them, so edits to a clone leave the original intact.
 */
package clark.info;

public class ClarkFont {

    public String name;
    public int style;
    public int size;

    public ClarkFont (String name, int style, int size) {
        this.name = new String(name);
        this.style = style;
        this.size = size;
    }

    public boolean equals(Object obj) {
      if (!(obj instanceof ClarkFont))
        return false;
      ClarkFont font = (ClarkFont) obj;
      return (font.name.equals(this.name)
              && (font.style == this.style)
                      && (font.size == this.size));
    }

    public Object clone() {
        return new ClarkFont(this.name, this.style, this.size);
    }
}
