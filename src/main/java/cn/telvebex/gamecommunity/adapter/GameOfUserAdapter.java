/*
 * Shows the games a user has played as rows with name, highest score, rank and icon, plus
 * placeholder rows for loading, empty, error and next-page states. Callers pass the list in
 * through setItems, and getCount and getView read it together with the paging and error flags
 * inherited from BaseListAdapter. An icon comes from the row's own bytes, then from the local
 * database, and otherwise a download is started through Game.getGameIcon. Tapping a row opens a
 * dialog that either opens the game's home screen or shares the game.
 */
package cn.telvebex.gamecommunity.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ShareCategoryView;

import java.util.List;

public class GameOfUserAdapter extends BaseListAdapter {

    /**
     * Held by reference from setItems. A null entry stands for a loading placeholder row, and both
     * refreshIcons methods write icon bytes into its elements.
     */
    private List<UserGame> items;

    public GameOfUserAdapter(Activity context) {
        super(context);
    }

    public GameOfUserAdapter(Context context) {
        super(context);
    }

    /**
     * Tries sources in order: the bytes on item.gameInfo, then the database row with the same game
     * id, then a download. The default image is set first so that a recycled view does not keep
     * another game's icon while it waits. No lookup or download happens while isBusy() is true or
     * when the game id or image URL is empty.
     */
    private void getIcon(UserGame item, ImageView v) {
        if (item != null && item.gameInfo != null) {
            if (item.gameInfo.getGameIconBlob() != null) {
                v.setImageBitmap(Util.getBitmapFromBytes(item.gameInfo.getGameIconBlob()));
            } else {
                v.setImageResource(Const.IMG_GAME);
                if (!isBusy() && !TextUtils.isEmpty(item.getGameId()) && !TextUtils.isEmpty(item.gameInfo.getGameImgUrl())) {
                    // Bytes found here are only displayed and are not written back to
                    // item.gameInfo, so every later bind repeats this query until refreshIcons
                    // stores the bytes on the row.
                    Game game = DBHelper.getHelper(mContext).getGameById(item.getGameId());
                    if (game != null && game.getGameIconBlob() != null) {// icon在数据库中才显示
                        v.setImageBitmap(Util.getBitmapFromBytes(game.getGameIconBlob()));
                    } else {
                        // The last argument is true when the database has no row for this game and
                        // false when a row exists without icon bytes.
                        if (game == null)// 去下载游戏图标并存储到数据库
                            Game.getGameIcon(mContext, this, new Game(item.getGameId(), item.gameInfo.getGameImgUrl()), true);
                        else if (game.getGameIconBlob() == null) {// 该游戏暂无icon，去下载
                            Game.getGameIcon(mContext, this, new Game(item.getGameId(), item.gameInfo.getGameImgUrl()), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty list still counts as one status row, and a non-empty list gets one extra
     * trailing row while mHasNextPage is set. For example, three games with a next page give 4,
     * and position 3 is then drawn by the tail branch of getView.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        if (count == 0) {
            count = 1; // 占位：没有内容或者在加载数据或者在拉取下一页
        } else if (mHasNextPage) {
            count++; // 占位：正在拉取下一页
        }
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return items != null && arg0 > -1 && arg0 < items.size() ? items.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Returns -1 for a null list, an out-of-range position or a null placeholder entry.
        return items != null && arg0 > -1 && arg0 < items.size() && items.get(arg0) != null ? items.get(arg0).getId() : -1;
    }

    public List<UserGame> getItems() {
        return items;
    }

    /**
     * Handles three cases: a real or placeholder entry inside the list, the trailing row past the
     * end of a non-empty list, and a single status row when the list is empty. The status row
     * depends on mLoadingDataError and mShowHeader.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(items == null || items.size() == 0)) {
            if (position < items.size()) {
                final UserGame item = items.get(position);
                if (item == null) { // 加载数据的占位符
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 1);
                } else {
                    ViewHolder holder;
                    // A view without a tag is inflated fresh and gets a new ViewHolder, so the
                    // findViewById lookups run only once for each inflated view.
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_user_game"), null);
                        holder = new ViewHolder();
                        holder.icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvGameIcon"));
                        holder.name = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvGameName"));
                        holder.info = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvGameInfo"));
                        holder.remark = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvRemark"));
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.name.setText(item.gameInfo.getGameName());
                    holder.info.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_highest_score")), item.getHighestScore()));
                    holder.remark.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_rank")), item.getRank()));
                    getIcon(item, holder.icon);

                    // The listener is set again on every bind, so a recycled row always acts on
                    // the item it currently shows.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (item != null && item.gameInfo != null) {
                                new AlertDialog.Builder(mContext).setTitle(ResourcesUtil.getString("gc_friend_dialog_title")).setItems(ResourcesUtil.getArray("gc_array_usergame_dialog"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Indexes 0 and 1 follow the order of the
                                        // gc_array_usergame_dialog entries, and any other index
                                        // does nothing.
                                        switch (which) {
                                        case 0: {
                                            Intent intent = new Intent(mContext, GameHomeActivity.class);
                                            intent.putExtra("gameId", item.getGameId());
                                            intent.putExtra("gameName", item.gameInfo.getGameName());
                                            mContext.startActivity(intent);
                                            break;
                                        }
                                        case 1: {
                                            ShareCategoryView shareView = new ShareCategoryView(mContext);
                                            shareView.initData(item.getGameId(), item.gameInfo.getGameName(), item.gameInfo.getGameDetailsUrl());
                                            shareView.initView();
                                            shareView.showAsDialog(mContext);
                                            break;
                                        }
                                        }
                                    }
                                }).create().show();
                            }
                        }
                    });
                }
            } else {
                // Reached only for the extra next-page row that getCount adds.
                if (mLoadingDataError) {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        } else { // 没有可用的数据
            if (mShowHeader) {
                if (mLoadingDataError) { // 加载数据发生错误
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    convertView = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_game_empty_content"));
                }
            } else {
                convertView = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        }
        return convertView;
    }

    /**
     * Stores a downloaded icon on the first row with the same game id, then stops, so later rows
     * with that id stay without bytes. It does not call notifyDataSetChanged, so the icon appears
     * only when the row is bound again.
     */
    @Override
    public void refreshIcons(Game game) {
        if (game != null && game.getGameIconBlob() != null && items != null && !items.isEmpty()) {
            for (UserGame item : items) {
                if (item != null && game.getGameId().equals(item.getGameId())) {
                    item.gameInfo.setGameIconBlob(game.getGameIconBlob());
                    break;
                }
            }
        }
    }
    
    /**
     * Copies one row's bytes to every row with the same game id that still has none. Rows that
     * already hold bytes are left unchanged, and the list is not redrawn.
     */
    public void refreshIcons(UserGame item) {
        if (item != null && item.gameInfo.getGameIconBlob() != null && items != null && !items.isEmpty()) {
            for (UserGame item2 : items) {
                if (item2 != null && item2.gameInfo != null && item.getGameId().equals(item2.getGameId())) {
                    if (item2.gameInfo.getGameIconBlob() == null) {
                        item2.gameInfo.setGameIconBlob(item.gameInfo.getGameIconBlob());
                    }
                }
            }
        }
    }

    public void setItems(List<UserGame> items) {
        this.items = items;
    }

    final static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView info;
        TextView remark;
    }
}
