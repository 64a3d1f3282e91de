/*
 * Shows a privacy risk notice before an encryption upgrade and handles the user's answer. On open
 * it renders the notice as HTML and fills the start-time text. Agree first passes firstValid, then
 * does several things in turn. It stores a signed agreement record with a JSON payload, but only
 * when no agreement exists yet. It dispatches a scheduled job for the chosen message channels and
 * algorithm, logs it, shows success on the parent page and closes. Disagree logs the user out
 * through a client URL action.
 */
package kd.bos.privacy.plugin.upgrade;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Button;
import kd.bos.form.control.Html;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class PrivacyAgreementPlugin extends AbstractUpgradePlugin {
    /**
     * Resource project key passed to every ResManager.loadKDString call here, so translated texts
     * resolve from one bundle.
     */
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    @Override
    public void registerListener(EventObject e) {
        // These keys must match the button keys compared in click, or the handler never reacts.
        this.addClickListeners(new String[]{"agree", "disagree"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.initHtml();
        // This field is display text only; the job start passed on agree is always the current
        // time, not read from here.
        this.getModel().setValue("starttimetxt", ResManager.loadKDString("此刻", "PrivacyAgreementPlugin_18", BOS_PRIVACY_PLUGIN));
    }

    private void initHtml() {
        Html html = this.getControl("html");
        html.setConent(this.getHtmlContent());
    }

    private String getHtmlContent() {
        StringBuilder builder = new StringBuilder();
        builder.append("<div style=\"       font-family: MicrosoftYaHei;\n        font-size: 14px;\n        color: #111111;\n        letter-spacing: 0;\n        line-height: 31px;\n        font-weight: 400;\n        text-indent:2em;\n        max-width:1180px;\">");
        // %1$S and %2$S wrap the key phrase in strong tags; the uppercase S upper-cases the tag
        // text, which HTML treats the same.
        builder.append("<p>").append(String.format(ResManager.loadKDString("根据欧盟《通用数据保护条例》（GDPR）、新加坡《个人数据保护法》（PDPA）、中国《个人数据保护法》（PIPL）等多个国家的隐私保护法律要求，企业需要对其收集、存储、处理的%1$S敏感个人信息%2$S采取加密、脱敏等安全保护技术措施，以防止个人信息被未授权访问、泄露、篡改等。", "PrivacyAgreementPlugin_2", BOS_PRIVACY_PLUGIN), "<strong style=\"font-weight:700;\">", "</strong>")).append("</p>");
        // %1S is a width-1 conversion rather than an indexed one, so the two placeholders take the
        // opening and closing tag in order.
        builder.append("<p>").append(String.format(ResManager.loadKDString("本产品已提供数据加密存储、脱敏展示等隐私管理功能，并在产品使用方（指用户“您”或您所代表的企业/单位）对本风险告知书点击%1S同意%2S，同时选择相关配置后对各国法律强制要求加密、脱敏的敏感个人信息（身份证号、个人银行卡号码等字段）进行默认预置加密及脱敏展示处理。", "PrivacyAgreementPlugin_3", BOS_PRIVACY_PLUGIN), "<strong style=\"font-weight:700;\">", "</strong>")).append("</p>");
        builder.append("<p>").append(ResManager.loadKDString("在完成预置加密任务后，产品使用方（指用户“您”或您所代表的企业/单位）仍需要根据业务所在国家/地区的法律法规要求，结合实际企业业务需要，使用隐私管理功能进行进一步的加密及脱敏配置，以满足相关数据合规及业务要求。", "PrivacyAgreementPlugin_4", BOS_PRIVACY_PLUGIN)).append("</p>");
        builder.append("</br>");
        // Three arguments: a red asterisk before the warning, an opening strong tag, and a closing
        // strong tag followed by the community link span.
        builder.append("<p>").append(String.format(ResManager.loadKDString("%1$s请注意：当前数据加密功能会对数据库中的个人信息进行加密处理，%2$s可能会影响到您对系统的部分功能的使用，例如对加密字段的模糊搜索和部分SQL查询功能。如您的系统与第三方交互的系统存在引用已配置加密的个人信息字段，可能会导致相关交互页面出现报错，具体的配置启用效果及报错解决措施，详见社区指引文档：%3$s", "PrivacyAgreementPlugin_5", BOS_PRIVACY_PLUGIN), "<span style=\"color: #FF0000;\">*</span>", "<strong  style=\"font-weight:700;\">", "</strong><span style=\"color: rgb(14, 95, 216); font-weight: 700; \"><a href=\"https://community.example/article/461173747643414016\" target=\"_blank\">https://community.example/article/461173747643414016</a></span>")).append("</p>");
        builder.append("<p>").append(ResManager.loadKDString("请您确认并知悉，敏感个人信息的合规处理是法律法规赋予您及您所在企业/单位的相关义务，云帆将尽最大努力提供隐私管理工具促使您的敏感个人信息处理符合相关规定。", "PrivacyAgreementPlugin_17", BOS_PRIVACY_PLUGIN)).append("</p>");
        builder.append("</p>");
        builder.append("</div>");
        return builder.toString();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object ctl = evt.getSource();
        if (ctl instanceof Button) {
            if ("agree".equals(((Button)ctl).getKey())) {
                // If validation fails the form stays open and nothing is saved, scheduled or
                // logged.
                if (!this.firstValid()) {
                    return;
                }

                // Capacity 10 covers the eight entries put below without rehashing.
                Map<String, Object> data = new HashMap<>(10);
                // The z pattern appends the time zone name, so the signature time can be read
                // correctly whatever zone the server runs in.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                RequestContext rc = RequestContext.get();
                data.put("accountId", rc.getAccountId());
                data.put("tenantId", rc.getTenantId());
                data.put("ver", "1.0");
                data.put("userId", rc.getCurrUserId());
                data.put("signatureDate", df.format(new Date()));
                data.put("status", "1");
                data.put("comments", ResManager.loadKDString("同意隐私方案自动方案升级", "PrivacyAgreementPlugin_0", BOS_PRIVACY_PLUGIN));
                // The stored protocol is a plain-text version of the notice, not the HTML shown on
                // screen.
                data.put("protocol", this.getProtocol());
                this.saveAgreement(data);
                // Expected to be a comma-separated list; generateScheduleTask splits it into
                // channels.
                String msgChannels = (String)this.getModel().getValue("msgchannels");
                Long notifierId = RequestContext.get().getCurrUserId();
                Date start = new Date();
                String algorithm = String.valueOf(this.getModel().getValue("algorithm"));
                this.generateScheduleTask(notifierId, msgChannels, start, algorithm);
                // Success is shown on the opener page, found before close because close discards
                // this view.
                this.showSuccessMsg(this.getView().getFormShowParameter().getParentPageId());
                this.getView().close();
            } else if ("disagree".equals(((Button)ctl).getKey())) {
                this.logOff();
            }
        }

    }

    private void logOff() {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, String> mpURL = new HashMap<>(6);
        String logoutUrl = "auth/logout.do";
        // Both the context and its language are checked, so the language parameter is added only
        // when they exist; the enum name() is what gets sent.
        if (RequestContext.get() != null && RequestContext.get().getLang() != null) {
            logoutUrl = logoutUrl + "?language=" + RequestContext.get().getLang().name();
        }

        mpURL.put("url", logoutUrl);
        mpURL.put("openStyle", "0");
        proxy.addAction("openUrl", mpURL);
    }

    private void saveAgreement(Map<String, Object> data) {
        // Guards against a second row when agree is clicked again or by another user; the op log
        // below is written only when a row is inserted.
        if (!UpgradeUtils.existAgreement()) {
            String sql = "insert into T_PRIVACY_UPGRADEPROTOCOL(FID,FUSERID,FDATA,FSTATUS,FCREATETIME) VALUES(?,?,?,?,?)";
            // Parameters bind positionally to the ? markers, so their order must follow the column
            // list. FSTATUS '1' mirrors the status field in the payload, and FID comes from a
            // global id generator.
            SqlParameter[] params = new SqlParameter[]{new SqlParameter(":FID", Types.BIGINT, DB.genGlobalLongId()), new SqlParameter(":FUSERID", Types.BIGINT, RequestContext.get().getCurrUserId()), new SqlParameter(":FDATA", Types.NCLOB, SerializationUtils.toJsonString(data)), new SqlParameter(":FSTATUS", Types.CHAR, '1'), new SqlParameter(":FCREATETIME", Types.TIMESTAMP, new Date())};
            // The agreement table is written through the sys route, separate from business data
            // routes.
            DB.execute(DBRoute.of("sys"), sql, params);
            UpgradeUtils.addOpLog(this.getView().getFormShowParameter().getFormId(), "saveAgreement", ResManager.loadKDString("签署协议", "PrivacyAgreementPlugin_1", BOS_PRIVACY_PLUGIN), "");
        }

    }

    private String getProtocol() {
        StringBuilder builder = new StringBuilder();
        // The first line is indented three spaces and each later line eight, and every line ends
        // with a newline, giving the indented text block stored in the payload.
        builder.append("   ").append(ResManager.loadKDString("根据《中华人民共和国数据安全法》、《中华人民共和国个人信息保护法》等法规要求，企业需对其收集、处理的个人信息采取加密、去标识化等安全\n", "PrivacyAgreementPlugin_6", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("技术措施，以防止个人信息被未经授权的访问或发生个人信息泄露、篡改、丢失等网络安全事件。\n", "PrivacyAgreementPlugin_7", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("本产品已提供数据加密存储、脱敏展示等隐私管理功能，并在产品使用方（指用户“您”或您所代表的企业/单位）对本风险告知书点击“同意”，同时\n", "PrivacyAgreementPlugin_8", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("选择相关配置后对中国法律强制要求加密、去标识化的敏感个人信息（身份证号、个人银行卡号等字段）进行默认预置加密及脱敏处理。\n", "PrivacyAgreementPlugin_9", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("在完成预置加密任务之后，产品使用方（指用户“您”或您所代表的企业/单位）仍需根据业务所在国家/地区的法律法规要求，结合实际企业业务需\n", "PrivacyAgreementPlugin_10", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("要，使用隐私管理功能进行进一步的加密及脱敏配置，以满足有关数据合规及业务要求。\n", "PrivacyAgreementPlugin_11", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("请注意：当前数据加密功能会对数据库中的个人信息进行加密处理，可能会影响到您对系统的部分功能的使用，例如对加密字段的模糊搜索和部分SQL\n", "PrivacyAgreementPlugin_12", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("查询功能。如您的系统与第三方交互的系统存在引用已配置加密的个人信息字段，可能会导致相关交互页面出现报错，具体的配置启用效果及报错解决措\n", "PrivacyAgreementPlugin_13", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("施，详见社区指引文档： https://community.example/article/461173747643414016\n", "PrivacyAgreementPlugin_14", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("请您确认并知悉，个人信息的合规处理是法律法规赋予您及您所在企业/单位的相关义务，云帆已尽最大努力提供隐私管理工具促使您的个人信息处理符\n", "PrivacyAgreementPlugin_15", BOS_PRIVACY_PLUGIN)).append("        ").append(ResManager.loadKDString("合有关规定，如您拒绝隐私管理配置，由此导致的安全风险与责任，将由您及您所代表的企业 / 单位自行承担。\n", "PrivacyAgreementPlugin_16", BOS_PRIVACY_PLUGIN));
        return builder.toString();
    }

    @Override
    protected void generateScheduleTask(Long notifierId, String msgChannels, Date startTime, String algorithm) {
        List<String> msgChannelList = new ArrayList<>(3);
        // Blank entries are dropped but entries are not trimmed. For example "a,,b, " splits to a,
        // empty, b and a space, leaving [a, b], while "a, b" keeps " b" with its leading space.
        for (String it : msgChannels.split(",")) {
            if (StringUtils.isNotBlank(it)) {
                msgChannelList.add(it);
            }
        }

        // createJob builds the job from the notifier, the filtered channel list and the algorithm.
        JobInfo jobInfo = this.createJob(notifierId, msgChannelList, algorithm);
        // dispatch returns the scheduled task id, which is recorded in the op log so the upgrade
        // job can be traced.
        String taskid = ScheduleServiceHelper.dispatch(jobInfo);
        UpgradeUtils.addOpLog(this.getView().getFormShowParameter().getFormId(), "createSchedule", ResManager.loadKDString("生成隐私升级定时任务", "AbstractUpgradePlugin_4", BOS_PRIVACY_PLUGIN), taskid);
    }
}
