/*
 * Lists every handler from BcHandlerManager as a card in a two-column grid, tinted grey or white
 * by the enabled flag that BcHandlerConfigManager holds for it, and opens a ConfigDialog when a
 * card is tapped. onCreate only wires the managers, the grid and BroadcastService when the
 * permission check passes; otherwise it hands back to LoadActivity. onResume rebinds the cards and
 * reloads handler config, and onStop saves every config, so dialog edits are written out whenever
 * the screen leaves view.
 */
package com.pelradex.idea.silence.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.activity.base.BaseActivity;
import com.pelradex.idea.silence.activity.load.LoadActivity;
import com.pelradex.idea.silence.activity.setting.SettingActivity;
import com.pelradex.idea.silence.manager.impl.BcHandlerConfigManager;
import com.pelradex.idea.silence.manager.impl.BcHandlerManager;
import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.service.BroadcastService;
import com.pelradex.idea.silence.ui.dialog.ConfigDialog;
import com.pelradex.idea.silence.utils.PermissionUtil;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Both managers stay null unless the permission check in onCreate passes.
     */
    private BcHandlerManager bcHandlerManager;
    private BcHandlerConfigManager bcHandlerConfigManager;

    /*
     * 视图管理器
     */
    private HandlerViewManager handlerViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (PermissionUtil.checkPermission(this)) {
            bcHandlerManager = managers.getManager(BcHandlerManager.class);
            bcHandlerConfigManager = managers.getManager(BcHandlerConfigManager.class);
            // Must come after setContentView, since HandlerViewManager looks up the RecyclerView
            // by id in its constructor and builds the adapter right away.
            handlerViewManager = new HandlerViewManager(R.id.main_recycler);
            startService(new Intent(this, BroadcastService.class));
        } else {
            startActivity(new Intent(this, LoadActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navigation_setting) {
            // 进入设置页面
            startActivity(new Intent(this, SettingActivity.class));
        }
        // Passed on to super even after the settings item was handled, so the result is whatever
        // the base class returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here recolours cards whose enabled flag changed while another screen was in
        // front.
        handlerViewManager.refresh();
        bcHandlerManager.reloadConfig();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the screen stops, including when SettingActivity or another app comes to
        // the front.
        bcHandlerConfigManager.saveAllConfig();
    }

    private class HandlerViewManager {

        private final RecyclerView recyclerView;

        private HandlerAdapter adapter;

        private HandlerViewManager(int recyclerId) {
            recyclerView = findViewById(recyclerId);
            load();
        }

        private void load() {
            // The adapter keeps the very list reference it is given, so notifyDataSetChanged later
            // rereads whatever that list then holds.
            adapter = new HandlerAdapter(bcHandlerManager.getHandlerList());
            recyclerView.setAdapter(adapter);
            // Two columns, scrolling vertically; staggered rows let cards of different heights sit
            // side by side.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        public void refresh() {
            // Rebinds every row rather than single items.
            adapter.notifyDataSetChanged();
        }

        class HandlerAdapter extends RecyclerView.Adapter<HandlerAdapter.HandlerViewHolder> {

            private final List<BroadcastHandler> handlerList;

            public HandlerAdapter(List<BroadcastHandler> handlerList) {
                this.handlerList = handlerList;
            }

            @NonNull
            @Override
            public HandlerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_main_bchandler, viewGroup, false);
                return new HandlerViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull HandlerViewHolder holder, int i) {
                // Holders are reused across positions, so the default background and the text
                // colours are set on every bind; otherwise a holder last used for a disabled
                // handler would keep its grey look.
                final BroadcastHandler handler = handlerList.get(i);
                // 设置默认背景
                holder.itemContent.setBackgroundResource(R.drawable.bg_main_handler);

                // 设置点击监听方法
                holder.itemView.setOnClickListener(view -> handlerOnClicked(handler));

                // 根据禁用状态来设置文字颜色和背景
                // 是否禁用以配置文件为准
                if (!bcHandlerConfigManager.getConfig(handler).isEnabled()) {
                    // 禁用状态
                    holder.nameView.setTextColor(Color.GRAY);
                    holder.descView.setTextColor(Color.GRAY);
                    holder.itemContent.setBackgroundResource(R.drawable.bg_main_handler_not);
                } else {
                    holder.nameView.setTextColor(Color.WHITE);
                    holder.descView.setTextColor(Color.WHITE);
                }
                // 设置文字
                holder.nameView.setText(handler.handlerName());
                // 设置介绍文字，裁剪掉超过长度的部分，防止爆炸
                if (handler.handlerDesc().length() > 25) {
                    // A 30-character description shows its first 25 characters plus six dots; one
                    // of exactly 25 characters is shown whole.
                    holder.descView.setText(handler.handlerDesc().substring(0, 25) + "......");
                } else {
                    holder.descView.setText(handler.handlerDesc());
                }
            }

            @Override
            public int getItemCount() {
                return handlerList.size();
            }

            /**
             * 监听点击之后的操作
             *
             * @param handler 广播响应器
             */
            private void handlerOnClicked(@NonNull BroadcastHandler handler) {
                // 创建对应的弹窗并弹出
                ConfigDialog configDialog = new ConfigDialog(MainActivity.this, handler) {
                    // The dialog's afterSave hook is forwarded to the handler, so the handler can
                    // react to its new config.
                    @Override
                    public void afterSave() {
                        handler.afterConfig();
                    }
                };
                // Any dismissal, saved or not, rebinds all cards so a changed enabled flag shows
                // at once.
                configDialog.setOnDismissListener(dialog -> notifyDataSetChanged());
                configDialog.show();
            }

            class HandlerViewHolder extends RecyclerView.ViewHolder {

                // 背景视图
                private final View itemContent;
                // 文字
                private final TextView nameView;
                private final TextView descView;

                public HandlerViewHolder(@NonNull View itemView) {
                    super(itemView);
                    // These ids come from item_main_bchandler, the layout inflated in
                    // onCreateViewHolder.
                    itemContent = itemView.findViewById(R.id.itemMainBcHandler_item);
                    nameView = itemView.findViewById(R.id.itemMainBcHandler_name);
                    descView = itemView.findViewById(R.id.itemMainBcHandler_desc);
                }
            }

        }

    }

}
