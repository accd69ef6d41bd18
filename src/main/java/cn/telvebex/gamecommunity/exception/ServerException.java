/*
 * Resource describing an error by class name, message and developer-attention flag. Every call to
 * getResourceClass builds a new ResourceClass for the element "exception". It has a factory that
 * makes empty instances and registers one accessor per field by name in the attribute map. Parsing
 * and generating reach the private fields only through these accessors.
 */
package cn.telvebex.gamecommunity.exception;

import cn.telvebex.gamecommunity.attribute.BooleanAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

/**
 * An error as a resource: the server may send it, and BaseRequest generates it for a failed call
 * (element "exception").
 */
public class ServerException extends Resource {
  private String exceptionClass;
  private String message;
  private boolean needsDeveloperAttention;

  public static ResourceClass getResourceClass() {
    // The factory gives the parser a blank ServerException to fill in field by field.
    ResourceClass rc = new ResourceClass(ServerException.class, "exception") {
      @Override
      public Resource factory() {
        return new ServerException();
      }
    };
    // Each anonymous accessor casts the resource to ServerException, so it works only on instances
    // of this class.
    rc.getAttributes().put("exceptionClass", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((ServerException) resource).exceptionClass;
      }
      @Override
      public void set(Resource resource, String value) {
        ((ServerException) resource).exceptionClass = value;
      }
    });
    rc.getAttributes().put("message", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((ServerException) resource).message;
      }
      @Override
      public void set(Resource resource, String value) {
        ((ServerException) resource).message = value;
      }
    });
    // needsDeveloperAttention has a public getter but no public setter, so in the shown code only
    // this registered accessor writes it.
    rc.getAttributes().put("needsDeveloperAttention", new BooleanAttribute() {
      @Override
      public boolean get(Resource resource) {
        return ((ServerException) resource).needsDeveloperAttention;
      }
      @Override
      public void set(Resource resource, boolean value) {
        ((ServerException) resource).needsDeveloperAttention = value;
      }
    });
    return rc;
  }

  public String getExceptionClass() {
    return exceptionClass;
  }

  public void setExceptionClass(String exceptionClass) {
    this.exceptionClass = exceptionClass;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isNeedsDeveloperAttention() {
    return needsDeveloperAttention;
  }
}
