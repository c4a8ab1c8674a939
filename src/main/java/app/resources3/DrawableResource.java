/*
 * Resolves this holder's name to a resource id in the context's own package and loads that id as a
 * Drawable into the inherited value field. It returns the holder itself so calls can chain.
 */
package app.resources3;

import android.content.ContextWrapper;

import common.Logger;
import common.ServiceException;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class DrawableResource extends ResourceHolder
{
    public DrawableResource (String name)
    {
        super(name);
    }

    public ResourceHolder loadDrawable (ContextWrapper ctx) throws ServiceException
    {
        // getIdentifier returns 0 when no resource of the decoded type carries this name, and
        // resourceId keeps that 0.
        resourceId = ctx.getResources().getIdentifier(name, StringDecoder.decode("541A2C0E2652590D"), ctx.getPackageName());
        if (resourceId == 0) {
            Logger.log(StringDecoder.decode("741A2C0E2652590D0229402F4041275542073D2D1B343439353841505C0D0153^4e5D443B310A5A") + name
                    + StringDecoder.decode("10072B593349450D702841214252265C0B073A2C06600524212655"));
            // A missing resource is logged and thrown, leaving value as it was.
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,
                    StringDecoder.decode("620D3E163242560D70") + name + StringDecoder.decode("10072B593349450D702841214252265C0B073A2C06600524212655"));
        } else {
            value = ctx.getResources().getDrawable(resourceId);
        }
        return this;
    }
}
