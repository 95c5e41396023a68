/*
 * An immutable width and height pair with value equality. hashCode swaps the high and low 16 bits
 * of width and XORs in height, so 640x480 gives 41943040 ^ 480 = 41943520.
 */
package co.selrinex.android.util;

public final class Size
{
    private final int width;
    private final int height;

    public Size(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        if(obj instanceof Size)
        {
            Size size = (Size)obj;
            return width == size.width && height == size.height;
        } else
        {
            return false;
        }
    }

    public int hashCode()
    {
        return height ^ (width << 16 | width >>> 16);
    }

    public String toString()
    {
        // Prints as width, then "x", then height, e.g. "640x480".
        return (new StringBuilder()).append(width).append("x").append(height).toString();
    }
}
