/*
 * Single-object response that wraps one Game under the "gameInfo" key. Unlike the list responses,
 * it extends Response rather than ListResponse. It uses a NestedAttribute whose get and set cast
 * to GameResponse and share mGame with getGame and setGame.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

/**
 * <p>
 * 游戏详情返回模型
 * @see Response
 */
public class GameResponse extends Response {
	
	private Game mGame;
	
	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(GameResponse.class, "gameInfoResponse") {

			@Override
			public Resource factory() {
				return new GameResponse();
			}};
			
		rc.getAttributes().put("gameInfo", new NestedAttribute(Game.class) {

			@Override
			public Resource get(Resource resource) {
				return ((GameResponse) resource).mGame;
			}

			// A value that is not a Game fails the cast in set with a ClassCastException.
			@Override
			public void set(Resource resource, Resource value) {
				((GameResponse) resource).mGame = (Game) value;
			}
		});
		return rc;
	}
	
	public Game getGame() {
		return mGame;
	}

	public void setGame(Game mGame) {
		this.mGame = mGame;
	}
	
	

}
