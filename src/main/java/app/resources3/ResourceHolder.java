/*
 * Named slot shared by the resource loaders: each subclass turns name into resourceId and fills
 * value, which a caller reads back or overrides with setValue.
 */
package app.resources3;

/**
 * Base for all resource holders.
 */
public abstract class ResourceHolder
{
    protected String name;
    protected Object value;
    protected int resourceId;

    public ResourceHolder(String name)
    {
        super();
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
