/*
 * Takes the request that BaseRequest builds and adds headers asking the server for XML, which is
 * the format the subclasses parse.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.gamecommunity.request.RequestArgs;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class NetContentRequest extends BaseRequest
{

    private static final String CONTENT_TYPE = "application/xml";

    public NetContentRequest()
    {
        super();
    }

    public NetContentRequest(RequestArgs args)
    {
        super(args);
    }

    @Override
    protected HttpUriRequest generateRequest()
    {
        // addHeader appends, so an Accept header the parent has already set stays alongside this
        // one.
        HttpUriRequest request = super.generateRequest();
        request.addHeader("Accept", CONTENT_TYPE);
        request.addHeader("Response-Type", "xml");
        return request;
    }

}
