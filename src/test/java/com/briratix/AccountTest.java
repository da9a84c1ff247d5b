/*
 * Drives the account screens under Robolectric: the splash for a logged-in user, sign-up checks
 * and registration, and login by password and by one-time code. It also covers forgotten and
 * changed passwords, contact and terms. Each test acts through the views, then checks toasts, the
 * next started intent and the stored preferences. Passwords carrying +, #, & and spaces show that
 * values survive encoding, and several tests check that no pwd appears in a request's query.
 */
package com.briratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.login.LoginActivity;
import com.login.SignUpActivity;
import com.utils.OnGoConstants;
import com.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTestCase {

    @Test
    public void loggedInStartRefreshesTheBalanceThenOpensTheMainScreen() throws Exception {
        logIn(newMobile(), 150);
        // The stored balance is reset to 0, so reading 150 afterwards proves the splash refreshed
        // it.
        SharedPref.write(OnGoConstants.PREF_WALLET_AMOUNT, "0");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        assertEquals("150", SharedPref.read(OnGoConstants.PREF_WALLET_AMOUNT, ""));
    }

    @Test
    public void signUpRefusesIncompleteOrInvalidFields() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each step fills one more field, taps Register and expects the toast for the first check
        // that still fails. The table therefore fixes the order of checks: every empty field in
        // form order, then the email form, the mobile form and the password match. For example,
        // once etConfirmPassword=other fills the last field, the email asha is the first failure,
        // even though the passwords also differ.
        String[][] steps = {
                {"", "Please Enter Name"},
                {"etName=Asha Rao", "Please Enter Email"},
                {"etEmail=asha", "Please Enter Mobile Number"},
                {"etMobileNumber=12345", "Please Enter Alternate Mobile Number"},
                {"etAltMobileNumber=9000000001", "Please Enter Address"},
                {"etAddress=Ameerpet", "Please Enter Password"},
                {"etPassword=secret", "Please Enter Confirm Password"},
                {"etConfirmPassword=other", "Please Enter Valid Email"},
                {"etEmail=asha@example.com", "Please Enter Valid Mobile"},
                {"etMobileNumber=9876543210", "Passwords do not match"},
        };
        for (String[] step : steps) {
            // The first step fills nothing, so the all-empty form is tried first.
            if (!step[0].isEmpty()) {
                // A step such as etName=Asha Rao splits into the view id name and its text, and
                // the id is looked up by that name.
                String[] field = step[0].split("=");
                int id = signUp.getResources().getIdentifier(field[0], "id", signUp.getPackageName());
                ((EditText) signUp.findViewById(id)).setText(field[1]);
            }
            signUp.findViewById(R.id.btRegister).performClick();
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void signUpTakesThePickedAddressRegistersAndOpensOtpLogin() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Tapping the address field starts a picker for a result, and its result is faked below
        // with an address and coordinates.
        signUp.findViewById(R.id.etAddress).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(signUp).getNextStartedActivityForResult();
        shadowOf(signUp).getNextStartedActivity();
        Intent place = new Intent().putExtra("address", "Ameerpet Metro, Hyderabad").putExtra("latitude", 17.437).putExtra("longitude", 78.448);
        shadowOf(signUp).receiveResult(picker.intent, Activity.RESULT_OK, place);
        assertEquals("Ameerpet Metro, Hyderabad", ((EditText) signUp.findViewById(R.id.etAddress)).getText().toString());
        // The picked coordinates are expected in the activity's latitude and longitude fields as
        // strings.
        assertEquals("17.437", ReflectionHelpers.getField(signUp, "latitude"));
        assertEquals("78.448", ReflectionHelpers.getField(signUp, "longitude"));

        String mobile = newMobile();
        fillSignUp(signUp, mobile);
        ((TextView) signUp.findViewById(R.id.rbOther)).performClick();
        signUp.findViewById(R.id.btRegister).performClick();
        Intent login = waitForStarted(signUp);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FromReg Ok tells LoginActivity to ask for the one-time code, as
        // theOneTimeCodeFromRegistrationLogsIn checks.
        assertEquals("Ok", login.getStringExtra("FromReg"));
        assertEquals(mobile, SharedPref.read(OnGoConstants.PREF_USER_MOBILE, ""));
        assertEquals("Other", SharedPref.read(OnGoConstants.PREF_USER_GENDER, ""));
        // The & in the company and the # in the address must arrive intact in the stored profile.
        assertEquals("Ernst & Young", SharedPref.read("PREF_USER_COMPANY", ""));
        assertEquals("Flat #302, Aparna Towers, Kondapur", SharedPref.read("PREF_USER_ADDRESS", ""));
        // The password goes in the request's body, where no access log records it.
        assertFalse(backend.lastQuery("reg").containsKey("pwd"));
        // The same password logs in when percent-encoded by hand: + becomes %2B, # becomes %23 and
        // & becomes %26. Left raw, + would read as a space and & would end the value.
        assertEquals("1", call("log.php?mobile=" + mobile + "&pwd=Sky%2BLine%237%26").getString("success"));

        // The server must refuse a second registration for the same mobile.
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillSignUp(again, mobile);
        again.findViewById(R.id.btRegister).performClick();
        waitForToast("Mobile number already registered");
    }

    /**
     * Fills every sign-up field validly; the password mixes +, # and &, so any encoding mistake
     * would show up.
     */
    private static void fillSignUp(Activity signUp, String mobile) {
        ((EditText) signUp.findViewById(R.id.etName)).setText("Asha Rao");
        ((EditText) signUp.findViewById(R.id.etEmail)).setText("asha@example.com");
        ((EditText) signUp.findViewById(R.id.etMobileNumber)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.etAltMobileNumber)).setText("9000000001");
        ((EditText) signUp.findViewById(R.id.etAddress)).setText("Flat #302, Aparna Towers, Kondapur");
        ((EditText) signUp.findViewById(R.id.etCompany)).setText("Ernst & Young");
        ((EditText) signUp.findViewById(R.id.etPassword)).setText("Sky+Line#7&");
        ((EditText) signUp.findViewById(R.id.etConfirmPassword)).setText("Sky+Line#7&");
    }

    @Test
    public void loginChecksTheFieldsAndTheServersAnswer() throws Exception {
        String mobile = newMobile();
        // The user is registered straight through reg.php, so only the login screen is under test.
        call("reg.php?name=Ravi&mobile=" + mobile + "&emno=1&email=ravi@example.com&company=Acme&gender=Male&latitude=1&longitude=2&address=Kukatpally&source=Mobile&pwd=Sky%2BLine%237%26");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText(mobile);
        login.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etEmail)).setText("wrong");
        login.findViewById(R.id.btSubmit).performClick();
        // The server's refusal arrives after a network round trip, so the test waits for the
        // toast.
        waitForToast("Invalid mobile number or password");

        assertEquals(MainActivity.class.getName(), submitLogin(login, mobile, "Sky+Line#7&").getComponent().getClassName());
        assertFalse(backend.lastQuery("log").containsKey("pwd"));
        assertTrue(SharedPref.read(OnGoConstants.PREF_LOGGED_IN, false));
        assertEquals("Ravi", SharedPref.read(OnGoConstants.PREF_USER_NAME, ""));
        // A fresh user's wallet is stored as 0 on login.
        assertEquals("0", SharedPref.read(OnGoConstants.PREF_WALLET_AMOUNT, ""));
    }

    /** Types the mobile number and the password (or one-time code), submits, and returns what starts. */
    private static Intent submitLogin(LoginActivity login, String mobile, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.etEmail)).setText(password);
        login.findViewById(R.id.btSubmit).performClick();
        return waitForStarted(login);
    }

    @Test
    public void theOneTimeCodeFromRegistrationLogsIn() throws Exception {
        String mobile = newMobile();
        call("reg.php?name=Meena&mobile=" + mobile + "&emno=1&email=meena@example.com&company=Acme&gender=Female&latitude=1&longitude=2&address=Ameerpet&source=Mobile&pwd=secret");
        // replaceAll keeps only the digits, so an SMS reading Your code is 4821 yields 4821.
        String code = backend.smsTo(mobile).replaceAll("\\D", "");
        // FromReg Ok switches the second field's hint to Enter OTP, and the code then logs in in
        // place of a password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("FromReg", "Ok")).setup().get();
        assertEquals("Enter OTP", ((EditText) login.findViewById(R.id.etEmail)).getHint().toString());
        assertEquals(MainActivity.class.getName(), submitLogin(login, mobile, code).getComponent().getClassName());
        // The server's password, kept only as its digest.
        assertEquals(OnGoConstants.hashPassword("secret", mobile), SharedPref.read(OnGoConstants.PREF_USER_PASSWORD, ""));
    }

    @Test
    public void forgotPasswordSendsANewPassword() throws Exception {
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        forgot.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.etCurrentPass)).setText("1111111111");
        forgot.findViewById(R.id.btSubmit).performClick();
        waitForToast("Mobile number is not registered");

        String mobile = newMobile();
        logIn(mobile, 0);
        ((EditText) forgot.findViewById(R.id.etCurrentPass)).setText(mobile);
        forgot.findViewById(R.id.btSubmit).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(forgot).getComponent().getClassName());
        assertEquals("A new password has been sent to your mobile", ShadowToast.getTextOfLatestToast());
        // The new password is read from the SMS the same way as a one-time code and must log in.
        String password = backend.smsTo(mobile).replaceAll("\\D", "");
        assertEquals("1", call("log.php?mobile=" + mobile + "&pwd=" + password).getString("success"));
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndTheRepeat() throws Exception {
        String mobile = newMobile();
        logIn(mobile, 0);
        ChnagePassword change = Robolectric.buildActivity(ChnagePassword.class).setup().get();
        change.findViewById(R.id.btSubmit).performClick();
        assertEquals("Please Enter Current Password", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.etCurrentPass)).setText("guess");
        ((EditText) change.findViewById(R.id.etNewPass)).setText("Rain+Drop #9&");
        ((EditText) change.findViewById(R.id.etConfirmPass)).setText("better");
        change.findViewById(R.id.btSubmit).performClick();
        // The current password is checked before the repeat, so a wrong current password is
        // reported even though the new ones also differ.
        assertEquals("Current password is wrong", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.etCurrentPass)).setText("secret");
        change.findViewById(R.id.btSubmit).performClick();
        assertEquals("New Passwords do not match", ShadowToast.getTextOfLatestToast());

        ((EditText) change.findViewById(R.id.etConfirmPass)).setText("Rain+Drop #9&");
        change.findViewById(R.id.btSubmit).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(change).getComponent().getClassName());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.lastQuery("change").containsKey("pwd"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), submitLogin(login, mobile, "Rain+Drop #9&").getComponent().getClassName());
        // After the change the old password must fail, with success 0.
        assertEquals("0", call("log.php?mobile=" + mobile + "&pwd=secret").getString("success"));
    }

    @Test
    public void contactUsCallsAfterPermissionAndSendsAQuestion() throws Exception {
        logIn(newMobile(), 0);
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        contact.findViewById(R.id.tvCallTwo).performClick();
        // Without CALL_PHONE the first tap only asks for the permission and starts no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(contact).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.tvCallTwo).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // After the grant, the same tap dials the second number directly.
        assertEquals("tel:5550100001", call.getDataString());

        contact.findViewById(R.id.btGotAQues).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        // The question dialog opens with the logged-in user's name filled in.
        assertEquals("Asha Rao", ((EditText) question.findViewById(R.id.etName)).getText().toString());
        Button submit = question.findViewById(R.id.btSubmit);
        submit.performClick();
        assertEquals("Please Enter Subject", ShadowToast.getTextOfLatestToast());
        ((EditText) question.findViewById(R.id.etSubject)).setText("Pick-up time");
        submit.performClick();
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        ((EditText) question.findViewById(R.id.etMessage)).setText("Can the cab wait two minutes?");
        submit.performClick();
        waitForToast("Sent Successfully");
        // A sent question closes the contact screen.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void termsShowThePolicy() {
        WerbViewActivity terms = Robolectric.buildActivity(WerbViewActivity.class).setup().get();
        // The view named webView is a TextView whose text starts with the policy heading line.
        assertTrue(((TextView) terms.findViewById(R.id.webView)).getText().toString().startsWith("Terms and Conditions\n"));
    }
}
