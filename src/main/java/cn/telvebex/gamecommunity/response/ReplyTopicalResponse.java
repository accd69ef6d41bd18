/*
 * Wraps a single ReplyTopical, registered under the name "replyTopicals" as written. The factory
 * yields an empty instance, and the "replyTopical" nested attribute reads and writes the
 * replyTopical field shared with getReplyTopical and setReplyTopical.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ReplyTopicalResponse extends Response {

  private ReplyTopical replyTopical;

  public static ResourceClass getResourceClass() {
    ResourceClass rc = new ResourceClass(ReplyTopicalResponse.class, "replyTopicals") {
      @Override
      public Resource factory() {
        return new ReplyTopicalResponse();
      }
    };
    rc.getAttributes().put("replyTopical", new NestedAttribute(ReplyTopical.class) {
      @Override
      public Resource get(Resource resource) {
        return ((ReplyTopicalResponse) resource).replyTopical;
      }
      // The cast rejects any resource that is not a ReplyTopical with ClassCastException; null is
      // kept as null.
      @Override
      public void set(Resource resource, Resource sh) {
        ((ReplyTopicalResponse) resource).replyTopical = (ReplyTopical) sh;
      }
    });
    return rc;
  }

  public ReplyTopical getReplyTopical() {
    return replyTopical;
  }

  public void setReplyTopical(ReplyTopical replyTopical) {
    this.replyTopical = replyTopical;
  }

}
