package kd.bos.servicehelper.portal;

/**
 * Stand-in of the platform's portal service: whether the new personal-setting portal is on is
 * the system property kd.portal.personalsetting.new.
 */
public class NewPortalServiceHelper {

	public static boolean isPersonalSettingNewPortal() {
		return Boolean.getBoolean("kd.portal.personalsetting.new");
	}
}
