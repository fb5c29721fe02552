/*
 * Bridges storage-permission handling between Android and the Unity game by sending
 * UnitySendMessage calls to the "rogoPanel" and "SystemManager" objects. Sending message 0 to the
 * handler opens an explanatory dialog. Choosing "Permit" there starts the system request for read
 * and write storage, and choosing "Cancel" shows a toast and sends "no". The system's answer
 * arrives in onRequestPermissionsResult, which reports "ok", "no" or a never-ask-again signal.
 */
package com.selbetia.witchspringlunaml;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class CheckActivity extends UnityPlayerActivity {

    /**
     * The request code passed to requestPermissions, matched again in onRequestPermissionsResult
     * so that only this request's result is handled.
     */
    private final int APP_PERMISSION_STORAGE = 21332145;

    void CheckPermission(){
        UnityPlayer.UnitySendMessage("rogoPanel", "GetPermission", "ok");
    }

    void CheckNoPermission(){
        UnityPlayer.UnitySendMessage("rogoPanel", "GetPermission", "ok");
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * message 0 runs ShowPermissionDialog there; other what values are ignored.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    ShowPermissionDialog();
                    break;
            }
        }
    };

    void ShowPermissionFalseMessage(){
        Toast.makeText(CheckActivity.this, "It failed to obtain the necessary permissions to run the game.", Toast.LENGTH_SHORT).show();
    }

    void ShowPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, back or an outside tap cannot dismiss it, so the
        // user must pick a button and each path reaches Unity.
        builder.setMessage("Please grant access to the storage to run the game.").setCancelable(false).setPositiveButton("Permit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ShowRequestPanel();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CancelDialog();
                dialog.cancel();


            }
        });

        builder.show();
    }

    void ShowRequestPanel() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                APP_PERMISSION_STORAGE);
    }

    /**
     * Runs when the user refuses before the system prompt appears.
     */
    void CancelDialog() {
        ShowPermissionFalseMessage();
        UnityPlayer.UnitySendMessage("rogoPanel", "GetPermission", "no");

    }

    void GetMarcket(){
        UnityPlayer.UnitySendMessage("SystemManager", "MarcketResult", "ok");
    }

    void GetOtherMarcket(){
        UnityPlayer.UnitySendMessage("SystemManager", "MarcketResult", "ok");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case APP_PERMISSION_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage("rogoPanel", "GetPermission", "ok");
                } else {
                    // After a fresh denial, a false rationale result means the system will no
                    // longer show the prompt, so Unity gets SetPermissionNeverAgain rather than
                    // "no".
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The user chose not to be asked again
                        UnityPlayer.UnitySendMessage("rogoPanel", "SetPermissionNeverAgain", "ok");

                    } else {
                        ShowPermissionFalseMessage();
                        UnityPlayer.UnitySendMessage("rogoPanel", "GetPermission", "no");
                        return;
                    }
                }
                return;
        }
    }
}
