/*
 * Callback types for API work; DialogCommonStuff implements SetEmailApiResponse and treats status
 * 1 as success.
 */
package ai.alleno.interfaces;

public interface InterfaceParentApi
{
    interface  SetEmailApiResponse
    {
        void getEmailApiResponse(int status);
    }

    interface InterfaceGetRestartCall
    {
        void restartCall();
    }

    interface InterfaceGetResponse
    {
        void getResponse(int success);
    }

    interface InterfaceSettingClearDB
    {
        void refreshHome();
        void getClearHit();
    }
}
