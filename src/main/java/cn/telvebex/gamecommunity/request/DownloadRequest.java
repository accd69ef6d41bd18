/*
 * A GET request that passes every response body to onSuccess, whatever its status code. That
 * includes the error bodies with code 0 that BaseRequest generates.
 */
package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public abstract class DownloadRequest extends BaseRequest {
  public DownloadRequest() {
    super();
  }

  public DownloadRequest(RequestArgs args) {
    super(args);
  }

  @Override
  public String method() {
    return "GET";
  }

  public void onFailure(String exceptionMessage) {
    Util.log("ServerException", exceptionMessage);
  }

  @Override
  public void onResponse(int responseCode, final byte[] body) {
    // The looked-up string is not kept, and responseCode plays no part in what happens next.
    GameCommunityMain.getRString(ResourcesUtil.getString("gc_unknown_server_error"));
    onSuccess(body);
  }

  protected abstract void onSuccess(final byte[] body);

}
