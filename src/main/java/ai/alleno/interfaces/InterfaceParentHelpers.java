/*
 * Groups small callback interfaces that hand a result back to whoever started an action, such as a
 * picked date, a chosen dropdown item, a star count, speech text or a keyboard or search-view
 * change. Each nested type only declares methods, so the caller creates the implementation and the
 * helper invokes it. DialogCommonStuff, for example, passes an InterfaceClick so that a snackbar
 * button can reopen its dialog.
 */
package ai.alleno.interfaces;

import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelDialog;
import ai.alleno.models.utility.ModelMyDropDown;

import java.util.ArrayList;

public interface InterfaceParentHelpers
{
    interface DatePicker
    {
        void getDate(String date);
    }

    interface CountryPicker
    {
        void getData(ModelDialog modelDialog);
    }

    interface SmsListener
    {
        public void messageReceived(String messageText);
    }

    interface LargeStarRating
    {
        void getStarRating(int counter);
    }

    interface InterfaceRegCalling
    {
        void startWork(String phoneNumber);
    }

    interface InterfaceRegistration
    {
        /**
         * Interface fields are implicitly public static final, so implementers share these three
         * values, 1 to 3, alongside goHome and goForward.
         */
        int COME_FROM_ONE = 1;
        int COME_FROM_TWO = 2;
        int COME_FROM_THREE = 3;
        void goHome(int which);
        void goForward(int which);
    }

    interface InterfaceProfile
    {
        void getProfileResponse(ModelProfile modelProfile, boolean isSuccess);
    }

    interface InterfaceClick
    {
        void getOnClick();
    }

    interface InterfaceDropDown
    {
         void getData(ModelMyDropDown modelMyDropDown);
    }

    interface InterfaceDropDownRemove
    {
        void removeItem(String data);
    }

    interface InterfaceUtilityGrid
    {
        void remove(String whichTag);
    }

    interface InterfaceSwitchBloodGroup
    {
        void notifyBloodGroupId(ModelMyDropDown modelMyDropDown);
        void notifyGoForqord();
        void notifyBloodReport(String path);
    }

    interface InterfaceSpeech
    {
        void speechResultData(StringBuilder stringBuilder);
    }

    interface InterfaceEmergency
    {
        /**
         * The two lists and the location string arrive together in a single call, together with an
         * int that selects the case.
         */
        void sendResponse(int who, ArrayList<String> contacts, ArrayList<ModelMyDropDown> requiredActions, String location);
    }

    interface InterfaceSomethingChanged
    {
        void somethingChanged();
    }

    interface InterfaceKeyboard
    {
        void onShowKeyboard();
        void onHideKeyboard();
    }

    interface InterfaceSearchView
    {
        void onOpenSearchView();
        void onCloseSearchView();
    }
    interface InterfaceSetResult
    {
        void setResult();
    }
}
