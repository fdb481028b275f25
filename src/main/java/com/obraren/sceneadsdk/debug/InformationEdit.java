/*
 * Produces a debug menu entry that opens an input prefilled with the stored temporary channel on
 * each click. Save writes the trimmed text back to TestCommonUseProperties and shows a toast.
 * Cancel discards the edit.
 */
package com.obraren.sceneadsdk.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.obraren.debugtools.model.DebugModel;
import com.obraren.sceneadsdk.base.utils.toast.ToastUtils;

/**
 * 调试页：修改临时渠道（存于 TestCommonUseProperties）
 */
public class InformationEdit {

    public static DebugModel getInformationEdit(Activity activity) {
        return DebugModel.newDebugModel(activity, "修改渠道", () -> {
            TestCommonUseProperties properties = TestCommonUseProperties.getInstance();
            EditText channelInput = new EditText(activity);
            // Read at click time, so reopening shows the value saved last, and a missing key shows
            // as empty.
            channelInput.setText(properties.getProperties(TestCommonUseProperties.consts.TEMP_CHANNEL, ""));
            new AlertDialog.Builder(activity)
                    .setTitle("修改渠道")
                    .setView(channelInput)
                    .setPositiveButton("保存", (dialog, which) -> {
                        // Trimmed, so " abc " is stored as "abc".
                        properties.writeProperties(TestCommonUseProperties.consts.TEMP_CHANNEL, channelInput.getText().toString().trim());
                        ToastUtils.showSingleToast(activity, "已保存");
                    })
                    .setNegativeButton("取消", null)
                    .show();
        });
    }
}
