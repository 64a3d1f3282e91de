/*
 * Opens the notice form the way the example does and checks what the page shows and what disagree
 * does. open is shared by the other tests here. It sets user 1001 with the given language on this
 * thread and opens a new notice under a new home page.
 */
package kd.bos.privacy.plugin.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormView;
import kd.bos.lang.Lang;

/**
 * Opening the notice and disagreeing, through the platform's stand-in as the example does.
 */
class PrivacyAgreementPluginTest {

	static FormView open(Lang lang) throws Exception {
		RequestContext.set(new RequestContext(1001L, "account-1", "tenant-1", lang));
		return FormView.open("bos_privacy_agreement", new FormView("home", null).getPageId());
	}

	@Test
	void openShowsTheEnabledChannelsAndTheWorkingScheme() throws Exception {
		FormView notice = open(Lang.zh_CN);
		String form = notice.toString();
		// Both channels are offered and both preselected, held as one comma-wrapped string.
		assertTrue(form.contains("msgchannels MulComboEdit 消息渠道 required [email:邮件, sms:短信] = ,email,sms,"), form);
		// The scheme field is hidden, with the single offered scheme already chosen.
		assertTrue(form.contains("algorithm ComboEdit 加密方案 hidden required [102:标准AES-256] = 102"), form);
		assertTrue(form.contains("notifier FieldEdit 通知人 required"), form);
		long day = 24 * 3600 * 1000L;
		// Start time may be picked from today up to thirty days ahead. Times are left as patterns
		// because they move with the clock.
		String bounds = String.format("starttime DateTimeEdit 启动时间 required %tF \\S+ \\.\\. %tF ", new Date(), new Date(System.currentTimeMillis() + 30 * day));
		assertTrue(form.matches("(?s).*" + bounds + ".*"), form);
		assertTrue(form.contains("starttimetxt FieldEdit 启动时间 = 此刻"), form);
		assertTrue(form.contains("<a href=\"https://community.example/article/461173747643414016\""), form);
	}

	@Test
	void disagreeOpensTheLogoutUrl() throws Exception {
		FormView notice = open(Lang.zh_CN);
		notice.press("disagree");
		assertEquals(Collections.singletonList("openUrl {openStyle=0, url=auth/logout.do?language=zh_CN}"), notice.shown);
		// With no language in the context, the logout URL has no language parameter.
		notice = open(null);
		notice.press("disagree");
		assertEquals(Collections.singletonList("openUrl {openStyle=0, url=auth/logout.do}"), notice.shown);
	}
}
