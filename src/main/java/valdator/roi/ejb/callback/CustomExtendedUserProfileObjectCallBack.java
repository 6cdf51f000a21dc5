package valdator.roi.ejb.callback;

/**
 * Custom extended user profile callback that adds nothing to its parent. It has no callback of its own
 * class, so it extends the custom callback of its nearest parent class that has one.
 */
public class CustomExtendedUserProfileObjectCallBack extends CustomGlobalObjectCallBack {

}
