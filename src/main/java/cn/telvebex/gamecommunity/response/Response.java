/*
 * Base response with a numeric status and a text message, under the name "response".
 * getResourceClass builds a ResourceClass with a factory and two attributes: "status" as an
 * integer and "message" as a string. Each attribute reads and writes the field its public
 * accessors use. Several responses here extend this class directly and add their own payload.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class Response extends Resource {
  /**
   * Primitive int, so it reads 0 until set, while message reads null until set.
   */
  private int status;
  private String message;

  public static ResourceClass getResourceClass() {
    ResourceClass rc = new ResourceClass(Response.class, "response") {
      @Override
      public Resource factory() {
        return new Response();
      }
    };
    rc.getAttributes().put("status", new IntegerAttribute() {
      @Override
      public int get(Resource resource) {
        return ((Response) resource).status;
      }
      @Override
      public void set(Resource resource, int status) {
        ((Response) resource).status = status;
      }
    });
    rc.getAttributes().put("message", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Response) resource).message;
      }
      @Override
      public void set(Resource resource, String message) {
        ((Response) resource).message = message;
      }
    });
    return rc;
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
