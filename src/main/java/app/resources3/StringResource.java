/*
 * Resolves this holder's name in the context's package and loads it as a String into value. Unlike
 * the drawable and id loaders, a missing name is only logged and raises no ServiceException.
 */
package app.resources3;

import android.content.ContextWrapper;

import common.Logger;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class StringResource extends ResourceHolder
{
    public StringResource(String name)
    {
        super(name);
    }

    public ResourceHolder loadString(ContextWrapper ctx)
    {
        resourceId = ctx.getResources().getIdentifier(name, StringDecoder.decode("431C3F102957"), ctx.getPackageName());

        if (resourceId == 0) {
            Logger.log(StringDecoder.decode("631C3F102957670D232346325656681007493D372532023B242D43190E5344524E4240522C72") + name
                    + StringDecoder.decode("10072B593349450D703F47325C5D231000482063142F162530"));
            // Resetting to null keeps a string from an earlier load of the same holder from
            // surviving a failed one.
            value = null;
        } else {
            value = ctx.getResources().getString(resourceId);
        }
        return this;
    }
}
