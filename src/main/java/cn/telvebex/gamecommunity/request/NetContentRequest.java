/*
 * Asks the server for XML by adding an Accept header and a Response-Type header to the request
 * that the base class builds.
 */
package cn.telvebex.gamecommunity.request;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class NetContentRequest extends BaseRequest {

  private static final String CONTENT_TYPE = "application/xml";

  public NetContentRequest() {
    super();
  }

  public NetContentRequest(RequestArgs args) {
    super(args);
  }

  @Override
  protected HttpUriRequest generateRequest() {
    // The base request is complete at this point, with its login, signature, OS_TYPE headers and
    // params, and the XML headers are added after them.
    final HttpUriRequest request = super.generateRequest();
    request.addHeader("Accept", CONTENT_TYPE);
    request.addHeader("Response-Type", "xml");
    return request;
  }

}
