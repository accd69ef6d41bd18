/*
 * Feeds a game list in which mGameType, set through setGameType, decides what each row's two info
 * lines show and what a tap does. Icons come from a blob held on the Game. Without one, the row
 * shows a placeholder and the icon comes by one of three routes: a direct download by URL for
 * games with no id, a copy from the database cache, or a request through Game.getGameIcon with
 * this adapter passed in. refreshIcons copies a fetched blob onto each list entry with the same
 * game id that still lacks one. As in the other list adapters, an empty list yields one message
 * row, and mHasNextPage adds one extra row after the last item.
 */
package cn.telvebex.gamecommunity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ShareCategoryView;

import java.util.List;

/**
 * 游戏列表
 */
public class GameListAdapter extends BaseListAdapter {

	private List<Game> items;
	/**
	 * Selects the info-line layout in getView and the tap behaviour in the click listener.
	 */
	private int mGameType;

	public GameListAdapter(Context context) {
		super(context);
	}

	/**
	 * Builds the adapter from an activity rather than a plain context.
	 */
	public GameListAdapter(BaseActivity activity) {
		super(activity);
	}

	/**
	 * A blob already on the Game is decoded again on every bind, because this adapter keeps no
	 * bitmap cache.
	 */
	private void getIcon(final Game game, ImageView iconView) {
		if (game != null) {
			if (game.getGameIconBlob() != null) {
				iconView.setImageBitmap(Util.getBitmapFromBytes(game
						.getGameIconBlob()));
			} else {
				iconView.setImageResource(Const.IMG_GAME);
				// While isBusy() is true or there is no image URL, only the placeholder is shown,
				// and the icon is tried again on a later bind.
				if (!isBusy() && !TextUtils.isEmpty(game.getGameImgUrl())) {
					// A game without an id cannot be looked up in the database, so its icon is
					// downloaded straight from the URL.
					if (TextUtils.isEmpty(game.getGameId())) {
						Util.getBitmap(game.getGameImgUrl(),
								new IHttpRsp() {
									@Override
									public void onFailure(String msg) {
									}

									@Override
									public void onSuccess(Object result) {
										// The downloaded bitmap is rounded and stored as bytes on
										// the game, and the intermediate bitmap is recycled.
										// notifyDataSetChanged then redraws, and the next bind
										// takes the blob branch; onFailure leaves the placeholder.
										Bitmap bitmap = Util
												.getRoundedCornerBitmap(
														mContext,
														(Bitmap) result);
										game.setGameIconBlob(Util
												.getBytesFromBitmapRes(bitmap));
										if (bitmap != null
												&& !bitmap.isRecycled()) {
											bitmap.recycle();
										}
										GameListAdapter.this
												.notifyDataSetChanged();
									}
								});
					} else {
						// On a cache hit the blob is also copied onto the in-memory game, so later
						// binds skip the database.
						Game cacheGame = DBHelper.getHelper(mContext)
								.getGameById(game.getGameId());
						if (cacheGame != null
								&& cacheGame.getGameIconBlob() != null) {
							game.setGameIconBlob(cacheGame.getGameIconBlob());
							iconView.setImageBitmap(Util
									.getBitmapFromBytes(cacheGame
											.getGameIconBlob()));
						} else if (cacheGame == null) {
							// The last argument is true when the database has no row for this game
							// and false when the row exists without an icon.
							Game.getGameIcon(mContext,
									GameListAdapter.this, game, true);
						} else if (cacheGame.getGameIconBlob() == null) {
							Game.getGameIcon(mContext,
									GameListAdapter.this, game, false);
						}
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// Example: 20 games with mHasNextPage true gives 21; an empty or null list gives 1.
		int count = 0;
		if (items != null) {
			count = items.size();
		}
		if (count == 0) {
			count = 1;
		} else if (mHasNextPage) {
			count = count + 1;
		}
		return count;
	}

	public int getGameType() {
		return mGameType;
	}

	@Override
	public Object getItem(int location) {
		if (items != null && location > -1 && location < items.size()) {
			return items.get(location);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int location) {
		// Returns -1 when the position is outside the list.
		if (items != null && location > -1 && location < items.size()) {
			return items.get(location).getId();
		} else {
			return -1;
		}
	}

	public List<Game> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a header, a load error shows text row code 5 and otherwise the empty-games string;
		// without a header, code 3.
		if (items == null || items.size() == 0) {
			if (mShowHeader) {
				return mLoadingDataError ? Util.getTextItem(mContext, mInflater,
						(byte) 5) : Util.getTextItem(mContext, mInflater,
						ResourcesUtil.getString("gc_game_empty_content"));
			} else {
				return Util.getTextItem(mContext, mInflater, (byte) 3);
			}
		} else {
			int count = items.size();
			Log.i("Test", "Game.count" + count + "ListView.position" + position);
			// position equal to count is the extra row added by getCount.
			if (position < count) {
				final Game game = items.get(position);
				if (game == null) {
					return Util.getTextItem(mContext, mInflater,
							(byte) 1);
				} else {
					ViewHolder holder;
					// Only tagged row views are reused; text rows returned earlier are replaced by
					// a fresh inflate.
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_game"),null);
						holder = new ViewHolder();
						holder.icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvGameIcon"));
						holder.name = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvGameName"));
						holder.info1 = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvGameInfo1"));
						holder.info2 = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvGameInfo2"));
						holder.download = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvDownload"));
						holder.share = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvShare"));
						holder.level = (RatingBar) convertView.findViewById(ResourcesUtil.getId("gcRbGameLevel"));
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					holder.name.setText(game.getGameName());
					getIcon(game, holder.icon);
					switch (mGameType) {
					// Two format strings are joined and then filled in order with the user count
					// and the share count.
					case GameType.FRIEND_SHARED:
						String gameInfo = mContext.getString(ResourcesUtil.getString("gc_game_user_num"))
								+ mContext.getString(ResourcesUtil.getString("gc_game_user_num_share"));
						holder.info1.setText(String.format(gameInfo,
								game.getUserNum(), game.getShareNum()));
						holder.info2.setText(game.getShareReason());
						break;
					case GameType.T_FRIEND_PLAYING:
						holder.info1.setText(String.format(
								mContext.getString(ResourcesUtil.getString("gc_game_share_num"),
								game.getShareNum())));
						holder.info2.setText(String.format(
								mContext.getString(ResourcesUtil.getString("gc_game_friend_num")),
								game.getUserNum()));
						break;
					case GameType.T_PLAYER_LOVEST:
					case GameType.T_BRAND:
						holder.info1.setText(String.format(
								mContext.getString(ResourcesUtil.getString("gc_game_share_num"),
								game.getShareNum())));
						holder.info2.setText(String.format(
								mContext.getString(ResourcesUtil.getString("gc_game_user_num")),
								game.getUserNum()));
						break;
					// Newest games show the provider name and the last online date in short form.
					case GameType.T_NEWEST:
						holder.info1.setText(game.getCPName());
						holder.info2.setText(String.format(
								mContext.getString(ResourcesUtil.getString("gc_game_online_date")),
								Util.getShortDate(game.getLastOnlineDate())));
						break;
					case GameType.T_GUESS_YOU_LOVE:
						holder.info1.setText(game.getGameType());
						holder.info2.setText(String.format(
								mContext.getString(ResourcesUtil.getString("gc_game_user_num")),
								game.getUserNum()));
						break;
					case GameType.T_TYPICAL:
						holder.info1.setText(game.getCPName());
						holder.info2.setText(String.format(
								mContext.getString(ResourcesUtil.getString("gc_game_user_num")),
								game.getUserNum()));
						// Only T_TYPICAL makes the rating visible and no other branch hides it, so
						// a recycled row can keep a rating from an earlier T_TYPICAL row.
						holder.level.setVisibility(View.VISIBLE);
						holder.level.setRating(game.getRank());
						break;
					case GameType.T_CONTENT_NESTED:
						holder.info1.setText(game.getGameType());
						holder.info2.setText(game.getGameDesc());
						holder.info2.setSingleLine(true);
						break;
					default:
						break;
					}
					
					// A new listener is attached on each bind, so a recycled view always acts on
					// the game it currently displays.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (game != null) {
								// T_CONTENT_NESTED skips the menu and goes straight to the detail
								// page, or shows a message if there is no URL.
								if (mGameType == GameType.T_CONTENT_NESTED) {
									if (TextUtils.isEmpty(game
											.getGameDetailsUrl())) {
										Util.showMessage(
												mContext,
												ResourcesUtil.getString("gc_game_no_detail_url"));
									} else {
										Util.openUrl(mContext,
												game.getGameDetailsUrl());
									}
									return;
								}
								// Dialog item 0 opens the game home page with gameId and gameName
								// extras, 1 opens the detail URL, and 2 shows the share view.
								new AlertDialog.Builder(mContext)
										.setTitle(ResourcesUtil.getString("gc_friend_dialog_title"))
										.setItems(ResourcesUtil.getArray("gc_array_game_dialog"),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															Intent intent = new Intent(
																	mContext,
																	GameHomeActivity.class);
															intent.putExtra(
																	"gameId",
																	game.getGameId());
															intent.putExtra(
																	"gameName",
																	game.getGameName());
															mContext.startActivity(intent);
															break;
														case 1:
															// With no detail URL, a message is shown instead of
															// opening an empty address.
															if (TextUtils.isEmpty(game
																	.getGameDetailsUrl())) {
																Util.showMessage(
																		mContext,
																		ResourcesUtil.getString("gc_game_no_detail_url"));
															} else {
																Util.openUrl(
																		mContext,
																		game.getGameDetailsUrl());
															}
															break;
														case 2:
															// initData must run before initView and showAsDialog
															// so the view is built with this game's id, name and
															// URL.
															ShareCategoryView shareView = new ShareCategoryView(
																	mContext);
															shareView
																	.initData(
																			game.getGameId(),
																			game.getGameName(),
																			game.getGameDetailsUrl());
															shareView.initView();
															shareView.showAsDialog(mContext);
															break;
														default:
															break;
														}
													}
												}).create().show();
							}
						}
					});
				}
			} else {
				// Trailing row: code 5 after a load error, otherwise code 4.
				return mLoadingDataError ? Util.getTextItem(mContext, mInflater,
						(byte) 5) : Util.getTextItem(mContext, mInflater,
						(byte) 4);
			}
		}
		return convertView;
	}

	@Override
	public void refreshIcons(Game game) {
		// Does nothing when there is no icon to share or no list to update.
		if (game == null || game.getGameIconBlob() == null || items == null
				|| items.isEmpty()) {
			return;
		}
		for (Game item : items) {
			// Only entries with the same id and no icon yet are filled, so an icon already present
			// is never replaced.
			if (item != null && game.getGameId().equals(item.getGameId())
					&& item.getGameIconBlob() == null) {
				item.setGameIconBlob(game.getGameIconBlob());
			}
		}
	}

	public void setGameType(int type) {
		mGameType = type;
	}

	public void setItems(List<Game> items) {
		this.items = items;
	}

	/**
	 * Caches the child views of one game row for reuse across binds.
	 */
	static final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info1;
		TextView info2;
		ImageView download;
		ImageView share;
		RatingBar level;
	}
}
