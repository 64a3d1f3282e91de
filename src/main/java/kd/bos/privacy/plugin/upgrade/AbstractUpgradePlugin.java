/*
 * Drives a privacy-upgrade form: when new data is created it fills the message-channel and
 * encryption-scheme choices, marks the fields required and limits the start-time picker.
 * Subclasses call valid() or firstValid() before acting; both check required fields and then
 * test-encrypt with the chosen scheme. generateScheduleTask then turns the form values into a
 * scheduler job running PrivacyUpgradeJob, a one-shot plan triggered at the chosen start time,
 * enables that plan and writes an operation log. showSuccessMsg shows a completion notice on
 * another page.
 */
package kd.bos.privacy.plugin.upgrade;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.privacy.service.PrivacyEncryptService;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 升级插件基类
 */
class AbstractUpgradePlugin extends AbstractFormPlugin {

	/**
	 * Resource project passed to every ResManager.loadKDString call in this class.
	 */
	private static final String PROJECTNAME = "bos-privacy-plugin";
	/**
	 * Fields that valid() checks for a value, in this order; the first empty one stops the check
	 * with its own message.
	 */
	private static final String[] fields = {"starttime", "algorithm", "notifier", "msgchannels"};
	/**
	 * The smaller set that firstValid() requires: only the encryption scheme.
	 */
	private static final String[] firstFields = {"algorithm"};
	
	/** 全局共用的Logger */
	private final static Log log = LogFactory.getLog(AbstractUpgradePlugin.class);

	/**
	 * Fills the channel choices before the scheme choices, then sets required flags and the
	 * start-time range.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		initMsgChannelCombo();
		initAlgorithm();
		initMustInputControl();
	}

	/**
	 * The channel field gets every offered channel selected by default; an empty list leaves the
	 * value unset.
	 */
	private void initMsgChannelCombo() {
		List<ComboItem> comboItemList = getMsgChannelComboItems();
		MulComboEdit combo = this.getView().getControl("msgchannels");
		combo.setComboItems(comboItemList);
		List<String> msgItems = new ArrayList<>(comboItemList.size());

		for (ComboItem item : comboItemList) {
			msgItems.add(item.getValue());
		}

		if ( msgItems.size()>0 ) {// 默认勾选全部渠道
			// Adding empty strings at both ends makes the join wrap the value in commas, e.g.
			// channels email and sms give ",email,sms,".
			msgItems.add(0, "");// 多选值首尾以逗号包围
			msgItems.add("");
			getModel().setValue("msgchannels", String.join(",", msgItems));
		}
	}

	/**
	 * Offers only enabled schemes other than LICENCE-SIGNATURE whose test encryption of a sample
	 * string reports success, so a scheme that cannot encrypt never appears.
	 */
	private void initAlgorithm() {
		ComboEdit algorithm = getControl("algorithm");
		List<ComboItem> algorithms = new ArrayList<>(10);
		QFilter filterLicence = new QFilter("number", "!=", "LICENCE-SIGNATURE");
		QFilter enable = new QFilter("enable", "=", "1");
		DynamicObject[] datas = BusinessDataServiceHelper.load("perm_encryptionscheme",
				"id, number,algorithm,length,name,is_system", new QFilter[] { filterLicence, enable });
		Map<String, Long> map = new HashMap<>(6);
		for (DynamicObject data : datas) {
			ILocaleString name = data.getLocaleString("name");
			Long pk = (Long) data.getPkValue();
			JSONObject result = PermissionServiceHelper.encryptData(pk, "testdata");
			if (result.getBoolean("success")) {
				algorithms.add(new ComboItem(LocaleString.fromMap(name), pk.toString()));
				map.put(data.getString("number"), pk);
			}
		}
		algorithm.setComboItems(algorithms);
		Long defValue = null;
		// STANDARD-AES-256 wins over STANDARD-SM4-128 when both pass; if neither passed, no
		// default is set and the field stays visible for the user to pick.
		if (map.containsKey("STANDARD-AES-256")) {
			defValue = map.get("STANDARD-AES-256");
		} else if (map.containsKey("STANDARD-SM4-128")) {
			defValue = map.get("STANDARD-SM4-128");
		}
		if (defValue != null) {
			getModel().setValue("algorithm", defValue);
			// 已有默认算法时隐藏算法选择
			this.getView().setVisible(Boolean.FALSE, new String[] { "algorithm" });			
        }
    }

	/**
	 * The picker allows from now up to 30 days ahead; valid() later applies its own 10-minute and
	 * 30-day bounds.
	 */
	private void initMustInputControl() {
		DateTimeEdit starttime = this.getView().getControl("starttime");
		starttime.setMustInput(true);
		FieldEdit msgchannels = this.getView().getControl("msgchannels");
		msgchannels.setMustInput(true);
		FieldEdit algorithm = this.getView().getControl("algorithm");
		algorithm.setMustInput(true);
		FieldEdit notifier = this.getView().getControl("notifier");
		notifier.setMustInput(true);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, 30);
		starttime.setMaxDate(calendar.getTime());
		starttime.setMinDate(new Date());
	}

	/**
	 * Returns false after showing the first error found; required fields are checked before the
	 * time window, and the scheme test runs last.
	 */
	protected boolean valid() {
		for (String field : fields) {
			if (!requiredValidator(field)) {
				return false;
			}
		}
		Date start = (Date) getModel().getValue("starttime");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, 10);
		// The window starts 10 minutes from now, and max is 30 days after that, so 30 days and 10
		// minutes from now.
		Date min = calendar.getTime();
		calendar.add(Calendar.DATE, 30);
		Date max = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The bounds in the message are formatted in the user's time zone.
		df.setTimeZone(KDDateUtils.getUserTimeZone());
		if ( start.before(min) || start.after(max) ) {// 启动时间距当前时间不能少于10分钟，不能超过30天
			this.getView().showErrorNotification(ResManager.loadKDString("启动时间需要不能早于 %1$s，不能晚于 %2$s", "AbstractUpgradePlugin_0", PROJECTNAME, new Object[]{df.format(min),df.format(max)}));
			return false;
		}

		if ( vailAlgorithm() ) {
			return false;
		}
		return true;
	}

	protected boolean firstValid() {
		for (String field : firstFields) {
			if (!requiredValidator(field)) {
				return false;
			}
		}

		if ( vailAlgorithm() ) {
			return false;
		}
		return true;
	}

	/**
	 * 加密方案测试校验
	 * @return 加密方案不可用时返回true
	 */
	private boolean vailAlgorithm() {
		// A null scheme value becomes the string "null", so parsing throws and the catch block
		// reports the scheme as unavailable.
		try {
			PrivacyEncryptService service = new PrivacyEncryptService();
			Long schemeId = Long.parseLong(String.valueOf(getModel().getValue("algorithm")));//加密方案ID
			JSONObject result = service.encryptData(schemeId, "test");
			boolean supported = result.getBoolean("success");
			if (supported) {
				return false;
			}

			this.getView().showErrorNotification(
				String.format(ResManager.loadKDString("加密方案不可用，%s", "AbstractUpgradePlugin_5", PROJECTNAME), result.getString("description"))
			);

		} catch (Exception e) {
			log.error(e);

			this.getView().showErrorNotification(
				String.format(ResManager.loadKDString("加密方案不可用，%s", "AbstractUpgradePlugin_5", PROJECTNAME), e.getMessage())
			);
		}

		return true;
	}

	/**
	 * Only a FieldEdit whose property and compare property both implement IValidatorHanlder is
	 * checked; any other control passes. When the comparator matches the current value, the field
	 * is treated as unfilled and named in the error.
	 */
	private boolean requiredValidator(String fieldCtl) {
		Control ctl = this.getView().getControl(fieldCtl);
		if (ctl instanceof FieldEdit) {
			IDataEntityProperty fieldProp = ((FieldEdit) ctl).getProperty();
			if (fieldProp instanceof IValidatorHanlder) {
				DynamicProperty prop = ((IValidatorHanlder) fieldProp).getCompareProp();
				if (prop instanceof IValidatorHanlder) {
					if (((IValidatorHanlder) prop).getValueComparator()
							.compareValue(getModel().getValue(prop.getName()))) {
						this.getView().showErrorNotification(
								ResManager.loadKDString("请填写”%s“", "AbstractUpgradePlugin_1", PROJECTNAME, ((FieldEdit) ctl).getDisplayName()));
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Keeps enabled channels except sysnotice, compared without case; the channel number becomes
	 * the item value. A missing name gives an empty caption.
	 */
	protected List<ComboItem> getMsgChannelComboItems() {
		DynamicObject[] channelArray = BusinessDataServiceHelper.load("msg_channel", // 消息渠道基础资料
				"id, number, name, enable", null);
		List<ComboItem> comboItemList = new ArrayList<>(10);
		if (channelArray != null && channelArray.length > 0) {
			for (DynamicObject channelDo : channelArray) {
				ILocaleString name = channelDo.getLocaleString("name");
				String number = channelDo.getString("number");
				Boolean enable = channelDo.getBoolean("enable");
				if (enable && !"sysnotice".equalsIgnoreCase(number)) {// 过滤掉渠道不可用的，过滤掉系统通知的消息渠道
					ComboItem comboItem = new ComboItem();
					comboItem.setValue(number);
					comboItem.setCaption(new LocaleString(name != null ? name.getLocaleValue() : ""));
					comboItemList.add(comboItem);
				}
			}
		}
		return comboItemList;
	}

	protected void generateScheduleTask(Long notifierId, String msgChannels, Date startTime, String algorithm) {
		// 1创建后台任务
		// 2创建定时任务
		// 3设置启用
		List<String> msgChannelList = new ArrayList<>(3);
		// Splitting ",email,sms," yields empty pieces at the ends, which the blank check drops,
		// leaving email and sms.
		for (String it : msgChannels.split(",")) {
			if (StringUtils.isNotBlank(it))
				msgChannelList.add(it);
		}
		JobInfo jobInfo = createJob(notifierId, msgChannelList, algorithm);
		// The job must exist first because the plan is linked to the id returned here, replacing
		// the id copied from jobInfo in createSchedule.
		String jobId = ScheduleServiceHelper.createJob(jobInfo);

		PlanInfo scheduleInfo = createSchedule(jobInfo, startTime);
		scheduleInfo.setJobId(jobId);
		String schId = ScheduleServiceHelper.createPlan(scheduleInfo);
		List<String> schIds = new ArrayList<String>(1);
		schIds.add(schId);
		try {
			// A failure to enable is rethrown unchecked, so the operation log below is written
			// only when enabling succeeds.
			ScheduleServiceHelper.enableSchedule(schIds);
		} catch (Exception e) {

			throw new RuntimeException(e);
		}
		
		UpgradeUtils.addOpLog(this.getView().getFormShowParameter().getFormId(), "createSchedule"
		, ResManager.loadKDString("生成隐私升级定时任务", "AbstractUpgradePlugin_4", PROJECTNAME), schId);
	}

	/**
	 * The job is set not to run concurrently and runs as the current user; the channels are passed
	 * to it as one comma-joined string without the wrapping commas.
	 */
	protected JobInfo createJob(Long notifierId, List<String> msgChannels, String algorithm) {
		Map<String, Object> params = new HashMap<>(3);
		params.put("msgChannels", String.join(",", msgChannels));
		params.put("notifierId", notifierId);
		params.put("algorithm", algorithm);
		JobInfo jobInfo = new JobInfo();
		jobInfo.setId(DB.genGlobalLongId() + "");
		jobInfo.setRunConcurrently(false);
		jobInfo.setJobType(JobType.BIZ);
		jobInfo.setTaskDefineId("3QN4T3ZUHZXJ");
		jobInfo.setTaskClassname(PrivacyUpgradeJob.class.getName());
		jobInfo.setParams(params);
		jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
		// 编号名字
		long time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = sdf.format(time);
		// Name and number share one yyyyMMddHHmmss timestamp, so the number reads PRI_PRESET_
		// followed by 14 digits.
		jobInfo.setName(getPrefixName() + dateStr);
		jobInfo.setNumber(getPrefixNumber() + dateStr);
		jobInfo.setAppId("bos");
		return jobInfo;
	}

	private String getPrefixName() {
		return ResManager.loadKDString("隐私预置", "AbstractUpgradePlugin_2", PROJECTNAME);
	}

	private String getPrefixNumber() {
		return "PRI_PRESET_";
	}

	/**
	 * The plan window opens 3 minutes before now and closes 3 days after the chosen start, so that
	 * start lies inside it; with RepeatModeEnum.NONE the cron fires once.
	 */
	private PlanInfo createSchedule(JobInfo jobInfo, Date startTime) {
		PlanInfo scheduleInfo = new PlanInfo();
		scheduleInfo.setId(DB.genGlobalLongId() + "");
		scheduleInfo.setJobId(jobInfo.getId());
		scheduleInfo.setName(jobInfo.getName());
		scheduleInfo.setNumber(jobInfo.getNumber());
		scheduleInfo.setEnable(Boolean.TRUE);
		scheduleInfo.setRepeatMode(RepeatModeEnum.NONE);
		Calendar start = Calendar.getInstance();
		start.setTime(new Date());
		start.add(Calendar.MINUTE, -3); // 开始时间调前3分钟
		scheduleInfo.setStartTime(start);
		Calendar end = Calendar.getInstance();
		end.setTime(startTime);
		end.add(Calendar.DATE, 3); // 结束时间往后放3天
		scheduleInfo.setEndTime(end);

		String cron = getCron(startTime);
		scheduleInfo.setCronExpression(cron);
		return scheduleInfo;
	}

	/**
	 * Builds a cron with seconds, minutes, hours, day, month, "?" and a four-digit year, which
	 * matches only one moment; 09:05:00 on day 7 of month 3 gives "00 05 09 07 03 ?" plus the
	 * year. A null date gives a null cron.
	 */
	private String getCron(Date date) {
		String dateFormat = "ss mm HH dd MM ? yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String cron = null;
		if (date != null) {
			cron = sdf.format(date);
		}
		return cron;
	}

	/**
	 * Shows the notice on the view of page pageId, fetched without its plugins, and sends that
	 * view's actions from the current view so the notice reaches the client.
	 */
	protected void showSuccessMsg( String pageId ) {
		IFormView view = this.getView().getViewNoPlugin(pageId);
		view.showSuccessNotification(
			ResManager.loadKDString("配置已完成，启用生效后请进入“基础服务云—安全管理—隐私管理\"查看。", "AbstractUpgradePlugin_3", PROJECTNAME)
		);
		this.getView().sendFormAction(view);
	}
}
