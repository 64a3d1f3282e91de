import kd.bos.context.RequestContext;
import kd.bos.form.FormView;
import kd.bos.lang.Lang;

/**
 * Does the platform's part for the privacy risk notice: signs a user in, opens a home page, opens
 * the notice from it, sets each field=value argument after the first on the form, prints the form
 * and presses the button named by the first argument (agree or disagree).
 */
public class PrivacyNoticeExample {

	public static void main(String[] args) throws Exception {
		RequestContext.set(new RequestContext(1001L, "account-1", "tenant-1", Lang.zh_CN));
		FormView home = new FormView("home", null);
		FormView notice = FormView.open("bos_privacy_agreement", home.getPageId());
		for (int i = 1; i < args.length; i++) {
			String[] field = args[i].split("=", 2);
			notice.getModel().setValue(field[0], field[1]);
		}
		System.out.println(notice);
		if (args.length > 0) {
			notice.press(args[0]);
		}
	}
}
