/*
 * Holds a list of ReplyTopical resources together with one Topical, under the name
 * "replyTopicalListResponse". getResourceClass registers two attributes on one ResourceClass:
 * "replyTopicals" as an array and "topical" as a nested resource. Each attribute reads and writes
 * the same field as its public accessor pair. The two fields are set independently, so either may
 * be null while the other holds data.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Topical;

import java.util.List;

public class ReplyTopicalListResponse extends ListResponse {

  private List<ReplyTopical> replyTopicals;
  private Topical mTopical;

  public static ResourceClass getResourceClass() {
    ResourceClass rc = new ResourceClass(ReplyTopicalListResponse.class, "replyTopicalListResponse") {
      @Override
      public Resource factory() {
        return new ReplyTopicalListResponse();
      }
    };
    rc.getAttributes().put("replyTopicals", new ArrayAttribute(ReplyTopical.class) {
      @Override
      public List<? extends Resource> get(Resource resource) {
        return ((ReplyTopicalListResponse) resource).replyTopicals;
      }
      // Unchecked cast: elements are not verified as ReplyTopical here.
      @Override
      public void set(Resource resource, List<?> list) {
        ((ReplyTopicalListResponse) resource).replyTopicals = (List<ReplyTopical>) list;
      }
    });
    rc.getAttributes().put("topical", new NestedAttribute(Topical.class) {
      @Override
      public Resource get(Resource resource) {
        return ((ReplyTopicalListResponse) resource).mTopical;
      }
      // Throws ClassCastException for a non-Topical resource; null is stored as null.
      @Override
      public void set(Resource resource, Resource sh) {
        ((ReplyTopicalListResponse) resource).mTopical = (Topical) sh;
      }
    });
    return rc;
  }

  public List<ReplyTopical> getReplyTopicalList() {
    return replyTopicals;
  }

  public Topical getTopical() {
    return mTopical;
  }

  public void setReplyTopicalList(List<ReplyTopical> replyTopicals) {
    this.replyTopicals = replyTopicals;
  }

  public void setTopical(Topical mTopical) {
    this.mTopical = mTopical;
  }

}
