/*
 * Sends the guest-account password recovery request. The flow matches the email variant: show the
 * hud, sign game id, email and timestamp through the native AI.sign, post the form to the user
 * service and map the JSON reply to alerts. It uses its own parameter keys and endpoint and sends
 * no language field. Every branch of success and fail hides the hud again, and only a reply code
 * of 1 dismisses the controller, after the alert is confirmed.
 */
package vng.com.gtsdk.core.forgot.adapter;

import encoded.strings.StringLookup;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

public class GuestForgotPasswordAdapter extends ForgotPasswordAdapter
{
    @Override
    public void submit(final String email)
    {
        GTSDK.shared.showHub();

        String gameID = GTSDK.shared.gameInfo.gameID;
        String timestamp = Utils.getTimeStamp();
        // The signing order is game id, email, timestamp, the same as in the email adapter.
        String sig = AI.sign(new String[]{gameID, email, timestamp});

        HashMap<String, String> params = new HashMap<>();
        params.put(StringLookup.lookup(643), email);
        params.put(StringLookup.lookup(644), timestamp);
        params.put(StringLookup.lookup(645), sig);
        params.put(StringLookup.lookup(646), gameID);
        // AI.prt is a native call; its result is sent as one more form field.
        String v = AI.prt(StringLookup.lookup(647));
        params.put(StringLookup.lookup(648), v);

        Request.post(Utils.getUserURL() + StringLookup.lookup(649), params, new RequestListener()
        {
            @Override
            public void success(JSONObject output)
            {
                try
                {
                    // Reply code 1 is success; anything else shows the server message as it
                    // stands.
                    if (output.getInt(StringLookup.lookup(143)) == 1)
                    {
                        Utils.showAlert(Utils.getString(R.string.mess_send_email, email), R.string.button_ok, new GTDialog.GTDialogAction()
                        {
                            @Override
                            public void handle()
                            {
                                // Dismissal waits for the user to tap OK on the sent-email alert.
                                GTSDK.shared.dismissController();
                            }
                        });
                    }
                    else
                    {
                        String message = output.getString(StringLookup.lookup(144));
                        Utils.showAlert(message);
                    }
                    GTSDK.shared.hideHud();
                }
                catch (Exception e)
                {
                    Utils.throwException(e);
                    Utils.showAlert(Utils.getString(R.string.mess_error_connection));
                    GTSDK.shared.hideHud();
                }
            }

            @Override
            public void fail(Error error)
            {
                // A network-level failure shows the Error's own message.
                Utils.showAlert(error.getMessage());
                GTSDK.shared.hideHud();
            }
        });
    }
}
