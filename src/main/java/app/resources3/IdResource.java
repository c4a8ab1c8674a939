/*
 * Resolves this holder's name to a resource id in the context's package and stores the id itself
 * as value, so getValue yields an Integer rather than a loaded object. An unknown name is logged
 * and thrown as ServiceException.
 */
package app.resources3;

import android.content.ContextWrapper;

import common.Logger;
import common.ServiceException;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;

public class IdResource extends ResourceHolder
{
    public IdResource(String name)
    {
        super(name);
    }

    public ResourceHolder loadId(ContextWrapper ctx) throws ServiceException
    {
        resourceId = ctx.getResources().getIdentifier(name, StringDecoder.decode("5C0934163244"), ctx.getPackageName());
        // Zero is the not-found result of getIdentifier, so it is the only value treated as
        // failure.
        if (resourceId == 0)
        {
            Logger.log(StringDecoder.decode("7C09341632447C0C0229402F4041275542073D2D1B343439353841505C0D0153^4e5D443B310A5A") + name
                    + StringDecoder.decode("10072B593349450D702052395A46301000482063142F162530"));
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR,
                    StringDecoder.decode("620D3E163242560D70") + name + StringDecoder.decode("10072B593349450D702052395A46301000482063142F162530"));
        }
        else
        {
            value = resourceId;
        }
        return this;
    }
}
