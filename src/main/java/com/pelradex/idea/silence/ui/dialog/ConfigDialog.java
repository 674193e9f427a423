/*
 * Dialog for editing one broadcast handler's configuration, which it loads from the config manager
 * for that handler. The enable, strong-remind and display-mode controls write into the Config
 * object as soon as they change. Parameter edits go into a copied list shown in a RecyclerView,
 * and each row opens an input dialog. Only the save button copies that list back into the config,
 * applies it to the handler, persists it and calls the subclass's afterSave hook before closing.
 */
package com.pelradex.idea.silence.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelradex.idea.silence.R;
import com.pelradex.idea.silence.manager.Managers;
import com.pelradex.idea.silence.manager.impl.BcHandlerConfigManager;
import com.pelradex.idea.silence.module.BroadcastHandler;
import com.pelradex.idea.silence.module.Config;
import com.pelradex.idea.silence.ui.dialog.base.CenterDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置界面
 */
public abstract class ConfigDialog extends CenterDialog {

    /**
     * 广播处理器
     */
    private BroadcastHandler handler;

    private Config config;
    private List<String> tempParams;

    /**
     * Private so every instance is built with a handler, which onCreate needs to look up the
     * config.
     */
    private ConfigDialog(@NonNull Context context) {
        super(context);
    }

    public ConfigDialog(@NonNull Context context, BroadcastHandler handler) {
        this(context);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Managers manager = Managers.getInstance();
        BcHandlerConfigManager configManager = manager.getManager(BcHandlerConfigManager.class);
        config = configManager.getConfig(handler);

        // Working copy: edits in the list touch only this copy, so closing without saving leaves
        // the config's parameters as they were.
        tempParams = new ArrayList<>(config.getParams());

        // The constructor itself finds the RecyclerView and attaches the adapter and layout
        // manager, so no reference needs to be kept.
        new ConfigViewManager(R.id.dialogConfig_recycler);

        CheckBox enableCheck = findViewById(R.id.dialogConfig_enable);
        // The state is set before the listener is attached, so loading it does not write back into
        // the config.
        enableCheck.setChecked(config.isEnabled());
        enableCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            config.setEnabled(isChecked);
        });
        CheckBox strongRemind = findViewById(R.id.dialogConfig_strongRemind);
        strongRemind.setChecked(config.isStrongRemind());
        strongRemind.setOnCheckedChangeListener((buttonView, isChecked) -> {
            config.setStrongRemind(isChecked);
        });
        RadioGroup displayGroup = findViewById(R.id.dialogConfig_modeSelect);
        // Selects the radio button for the stored mode; the change listener is attached
        // afterwards, so this first check is not reported as a user change.
        switch (config.getDisplayMode()) {
            case TOAST:
                displayGroup.check(R.id.dialogConfig_modeToast);
                break;
            case NOTIFICATION:
                displayGroup.check(R.id.dialogConfig_modeNotification);
                break;
            case DIALOG:
                displayGroup.check(R.id.dialogConfig_modeDialog);
                break;
        }
        displayGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked button's id back to a mode; any other id leaves the mode unchanged.
            switch (checkedId) {
                case R.id.dialogConfig_modeToast:
                    config.setDisplayMode(Config.MODE.TOAST);
                    break;
                case R.id.dialogConfig_modeNotification:
                    config.setDisplayMode(Config.MODE.NOTIFICATION);
                    break;
                case R.id.dialogConfig_modeDialog:
                    config.setDisplayMode(Config.MODE.DIALOG);
                    break;
            }
        });
        TextView handlerName = findViewById(R.id.dialogConfig_handlerName);
        TextView handlerDesc = findViewById(R.id.dialogConfig_handlerDesc);
        TextView configDesc = findViewById(R.id.dialogConfig_configDesc);
        handlerName.setText(handler.handlerName());
        handlerDesc.setText(handler.handlerDesc());
        // A handler with no parameters has nothing to describe, so the whole description area is
        // hidden.
        if (config.getParams().size() == 0) {
            findViewById(R.id.dialogConfig_configDesc_area).setVisibility(View.GONE);
        } else {
            configDesc.setText(config.getConfigDesc());
            findViewById(R.id.dialogConfig_configDesc_detail).setOnClickListener(v -> {
                DefaultDialog dialog = new DefaultDialog(getContext());
                dialog.textLayout(true);
                dialog.setMessageAndShow(config.getConfigDesc());
            });
        }

        findViewById(R.id.dialogConfig_saveButton).setOnClickListener(v -> {
            // Replaces the contents in place instead of assigning a new list, so the config keeps
            // its own list object. The handler then loads the updated config before it is saved
            // and the subclass hook runs.
            config.getParams().clear();
            config.getParams().addAll(tempParams);
            handler.loadConfig(config);
            configManager.saveConfig(config);
            afterSave();
            cancel();
        });
    }

    public abstract void afterSave();

    @Override
    protected int layout() {
        return R.layout.dialog_config;
    }

    /**
     * Wires the parameter list: one row per entry of the working copy, with the matching tip
     * beside it.
     */
    private class ConfigViewManager {

        private final RecyclerView recyclerView;

        public ConfigViewManager(int recyclerViewId) {
            recyclerView = findViewById(recyclerViewId);
            load();
        }

        private void load() {
            recyclerView.setAdapter(new ConfigVewAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        class ConfigVewAdapter extends RecyclerView.Adapter<ConfigVewAdapter.ConfigViewHolder> {

            private final List<String> tips;
            final List<String> params;

            public ConfigVewAdapter() {
                // Tips come from the config, but the rows follow the working copy, so the row
                // count is the number of parameters.
                tips = config.getParamsTips();
                params = tempParams;
            }

            @NonNull
            @Override
            public ConfigVewAdapter.ConfigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                final View itemView = inflater.inflate(R.layout.item_config_param, parent, false);
                return new ConfigVewAdapter.ConfigViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull ConfigVewAdapter.ConfigViewHolder holder, int position) {
                // The tip list may be shorter than the parameters, so a row past its end keeps
                // whatever tip text the layout or the recycled view already holds.
                if (tips.size() > position) {
                    holder.tipView.setText(tips.get(position));
                }
                if (params.size() > position) {
                    holder.paramView.setText(params.get(position));
                }

                holder.paramView.setOnClickListener(v -> {
                    new InputDialog(getContext(), handler, params.get(position)) {
                        @Override
                        public void saveMessage(String message) {
                            // Removing and then inserting at the same index replaces one entry and
                            // keeps the order: with params [a, b, c] and position 1, saving x
                            // gives [a, x, c].
                            params.remove(position);
                            params.add(position, message);
                            holder.paramView.setText(message);
                        }
                    }.show();
                });
            }

            @Override
            public int getItemCount() {
                return params.size();
            }

            class ConfigViewHolder extends RecyclerView.ViewHolder {

                private final TextView tipView;
                final TextView paramView;

                public ConfigViewHolder(@NonNull View itemView) {
                    super(itemView);
                    tipView = itemView.findViewById(R.id.itemConfigParam_tip);
                    paramView = itemView.findViewById(R.id.itemConfigParam_param);
                }
            }
        }

    }
}
