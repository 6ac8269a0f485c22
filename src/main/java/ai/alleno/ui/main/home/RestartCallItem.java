package ai.alleno.ui.main.home;

import ai.alleno.interfaces.InterfaceParentApi;

/**
 * Restarts {@link ActivityMain.RecyclerAdapter.RatingHolder#sendReview} with the captured arguments.
 *
 * @see InterfaceParentApi.InterfaceGetRestartCall
 */
class RestartCallItem implements InterfaceParentApi.InterfaceGetRestartCall {
    /**
     * The holder and both position values are captured when the call is made and passed back
     * unchanged on retry.
     */
    final ActivityMain.RecyclerAdapter.RatingHolder ratingHolder;
    final int position, subPosition;
    final String note;

    /**
     * @param ratingHolder holder whose call is restarted
     * @param position     first number passed on
     * @param subPosition  second number passed on
     * @param note         text passed on
     */
    RestartCallItem(ActivityMain.RecyclerAdapter.RatingHolder ratingHolder, int position, int subPosition, String note) {
        this.ratingHolder = ratingHolder;
        this.position = position;
        this.subPosition = subPosition;
        this.note = note;
    }

    @Override
    public void restartCall() {
        // Sends the review again with the captured values. Each call sends it once more.
        ratingHolder.sendReview(position, subPosition, note);
    }
}
