/*
 * Defines the Param resource, a record of name, cname, value, type and orderNum registered under
 * the resource name "attribute". Alongside it is updateSynInstall, a POST request that sends
 * credentials and identifiers to a caller-given URL and reports the response message to a
 * SimpleCallback. getResourceClass supplies the factory and key-to-field accessors for Param
 * instances, and PromptDialog lists them under its "params" key.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class Param extends Resource
{

    private String mName;
    private String mCname;
    private String mValue;
    private String mType;
    /**
     * A primitive int, so it reads 0 until the "orderNum" key or setOrderNum sets it.
     */
    private int mOrderNum;

    /**
     * Posts name, password, source and config_id. Unlike the Movement fetches, url is returned
     * from path() unchanged instead of going through getRelatedPath, so the caller supplies the
     * complete path value.
     */
    public static void updateSynInstall(final String url, String name, String password, String source, String configId, final SimpleCallback callback)
    {
        RequestArgs args = new RequestArgs();
        args.put("name", name);
        args.put("password", password);
        args.put("source", source);
        // The argument configId travels under the key config_id.
        args.put("config_id", configId);
        new NetRequest(args)
        {

            @Override
            public String method()
            {
                return "POST";
            }

            @Override
            public String path()
            {
                // Returns the captured final url verbatim on every call.
                return url;
            }

            @Override
            public void onFailure(String errMsg)
            {
                // When a callback exists, errors go only to it; otherwise the NetRequest default
                // handles them.
                if (callback != null)
                    callback.onFailure(errMsg);
                else
                    super.onFailure(errMsg);
            }

            @Override
            public void onSuccess(Object result)
            {
                if (callback != null)
                {
                    try
                    {
                        // Only the message string of the Response reaches callback.onSuccess. A
                        // result of another type, or an exception thrown by the callback, is
                        // caught below and reported through onFailure as an unexpected response
                        // format.
                        Response response = (Response) result;
                        callback.onSuccess(response.getMessage());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin()
            {
                // Declares that a logged-in user is wanted, as the Movement fetches do.
                return true;
            }

        }.launch();
    }

    /**
     * Registered as "attribute", not "param"; each accessor casts its Resource to Param before
     * touching the field.
     */
    public static ResourceClass getResourceClass()
    {
        ResourceClass rc = new ResourceClass(Param.class, "attribute")
        {

            @Override
            public Resource factory()
            {
                return new Param();
            }

        };
        rc.getAttributes().put("name", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Param param = (Param) instance;
                return param.mName;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Param param = (Param) instance;
                param.mName = value;
            }
        });
        rc.getAttributes().put("cname", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Param param = (Param) instance;
                return param.mCname;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Param param = (Param) instance;
                param.mCname = value;
            }
        });
        rc.getAttributes().put("value", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Param param = (Param) instance;
                return param.mValue;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Param param = (Param) instance;
                param.mValue = value;
            }
        });
        rc.getAttributes().put("type", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Param param = (Param) instance;
                return param.mType;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Param param = (Param) instance;
                param.mType = value;
            }
        });
        // orderNum is exchanged as an int through IntegerAttribute, while every other key here is
        // a string.
        rc.getAttributes().put("orderNum", new IntegerAttribute()
        {

            @Override
            public int get(Resource instance)
            {
                Param param = (Param) instance;
                return param.mOrderNum;
            }

            @Override
            public void set(Resource instance, int value)
            {
                Param param = (Param) instance;
                param.mOrderNum = value;
            }
        });
        return rc;
    }

    public String getCname()
    {
        return mCname;
    }

    public String getName()
    {
        return mName;
    }

    public int getOrderNum()
    {
        return mOrderNum;
    }

    public String getType()
    {
        return mType;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setCname(String cname)
    {
        mCname = cname;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setOrderNum(int orderNum)
    {
        mOrderNum = orderNum;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public void setValue(String value)
    {
        mValue = value;
    }

}
