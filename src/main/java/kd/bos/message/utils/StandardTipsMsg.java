/*
 * Shows the standard tips of the message module on a form view. Selection, permission and
 * all-success cases get short notifications, and a batch operation with failures gets a modal
 * summary form. Callers get an instance through view, which binds the view that every instance
 * method writes to. The batch methods build a title from the success and fail counts, wrap the
 * failure details in an HTML div, and pass them with an optional hyperlink parameter to
 * buildTipsParam. The static methods ending in Tips return the same localized texts without
 * showing them.
 */
package kd.bos.message.utils;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 *  标准提示消息
 */
public class StandardTipsMsg {

    /**
     * Resource project name passed with every localized string lookup.
     */
    public static final String SYSTEM_TYPE = "bos-message-common";

    private IFormView view;

    /**
     * The only place the view field is set; an instance made with the implicit constructor has a
     * null view.
     */
    public static StandardTipsMsg view(IFormView view) {
        StandardTipsMsg standardTips = new StandardTipsMsg();
        standardTips.view = view;
        return standardTips;
    }
    
    /**
     * 没有选中行
     */
    public void notSelectRow() {
        view.showTipNotification(notSelectRowTips());
    }
    
    /**
     * 选中多行，支持多选
     * @param count 多行数
     */
    public void selectMultiRow(int count) {
    	// Zero selected rows shows the not-selected tip instead of a message saying 0 rows were
    	// selected.
    	if(count == 0) {
    		notSelectRow();
    		return;
    	}
        view.showTipNotification(selectMultiRowTips(count));
    }
    
    /**
     * 没有权限提示
     * @param entityName 实体名称
     */
    public void noPerm(String entityName, String permName) {
    	// The entity name fills the first placeholder and the permission name the second.
    	String format = ResManager.loadKDString("您没有“%1$s”的“%2$s”权限，请联系管理员。", "StandardTips_7", SYSTEM_TYPE);
    	format = String.format(format, entityName, permName);
    	view.showErrorNotification(format);
    }
    
    /**
     * 单据批量操作成功或失败，如果失败了就显示弹窗，没失败只给出成功提示
     * @param handleName
     * @param successList 成功的数据
     * @param failList 失败的数据
     */
    public void batchOptionMsg(String handleName, List<?> successList, List<?> failList) {
    	// Delegates with no hyperlink, so the summary form gets no parameterConfig entry.
    	batchOptionMsg(handleName, successList, failList, null);
    }
    
    /**
     * 单据批量操作成功
     * @param handleName
     */
    public void batchAllSuccess(String handleName) {
    	String format = ResManager.loadKDString("%s成功。", "StandardTips_8", SYSTEM_TYPE);
    	format = String.format(format, handleName);
    	view.showSuccessNotification(format);
    }
    
    /**
     * 单据批量操作成功或失败
     * @param handleName
     * @param successList 成功的数据
     * @param failList 失败的数据
     * @param hyperLink 点击失败红链接接所显示的参数
     */
    public void batchOptionMsg(String handleName, List<?> successList, List<?> failList, FormShowParameter hyperLink) {
    	// A null or empty fail list counts as full success and shows only the success
    	// notification, whatever successList holds.
    	if(failList == null || failList.isEmpty()) {
    		batchAllSuccess(handleName);
    		return;
    	}
    	String totalFormatTemplate = ResManager.loadKDString("共%1$s条数据，%2$s成功%3$s条，失败%4$s条", "StandardTips_2", SYSTEM_TYPE);
        // A null success list is treated as empty for the counts.
        successList = Optional.ofNullable(successList).orElseGet(() -> new ArrayList<>(0));
        // Example: 3 successes, 2 failures and handle name "提交" give the title
        // "共5条数据，提交成功3条，失败2条".
        String title = String.format(totalFormatTemplate, successList.size() + failList.size(), handleName, successList.size(), failList.size());
        String failFormatTemplate = ResManager.loadKDString("失败%s条：</br>", "StandardTips_4", SYSTEM_TYPE);
        String failTitle = String.format(failFormatTemplate, failList.size());
        // Each failed item's string form becomes one line, with HTML line breaks between items.
        String failTips = Joiner.on("</br>").join(failList);
        String body = "<div style=\"width: 100%; height: initial;\">\n" + failTitle + failTips + "</div>";
        FormShowParameter parameter = buildTipsParam(title, body, hyperLink);
        view.showForm(parameter);
    }
    
    /**
     * 单据批量操作成功或失败
     * @param handleName
     * @param successCount 成功的数量
     * @param failCount 失败的数量
     * @param content html提示内容
     * @param hyperLink 点击失败红链接接所显示的参数
     */
    public void batchOptionMsg(String handleName, int successCount, int failCount, String content, FormShowParameter hyperLink) {
    	// Only a zero fail count gives the plain success notification, and content is ignored
    	// then.
    	if(failCount == 0) {
    		batchAllSuccess(handleName);
    		return;
    	}
    	String totalFormatTemplate = ResManager.loadKDString("共%1$s条数据，%2$s成功%3$s条，失败%4$s条", "StandardTips_2", SYSTEM_TYPE);
        String title = String.format(totalFormatTemplate, successCount + failCount, handleName, successCount, failCount);
        // content is inserted into the div as given, so it must already be HTML.
        String body = "<div style=\"width: 100%; height: initial;\">\n" + content + "</div>";
        FormShowParameter parameter = buildTipsParam(title, body, hyperLink);
        view.showForm(parameter);
    }
    
    public void batchOptionMsg(String handleName, int successCount, int failCount, String content) {
    	batchOptionMsg(handleName, successCount, failCount, content, null);
    }
    
    /**
     * 构造提示信息的弹窗参数
     * @param title
     * @param body 正文
     * @param hyperLink 点击失败红链接接所显示的参数
     * @return
     */
    public FormShowParameter buildTipsParam(String title,String body, FormShowParameter hyperLink) {
        FormShowParameter param = new FormShowParameter();
        // Modal form that receives the title, the body and an optional parameterConfig as custom
        // parameters.
        param.setFormId("wf_batchstandardtips");
        // 弹窗样式
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("title", title);
        param.setCustomParam("body", body);
        if(hyperLink != null) {
        	// The hyperlink form parameter is passed as JSON text under parameterConfig.
        	param.setCustomParam("parameterConfig", FormShowParameter.toJsonString(hyperLink));
        }
        return param;
    }
    
    public static String notSelectRowTips() {
        return ResManager.loadKDString("请选择要执行的数据。", "StandardTips_0", SYSTEM_TYPE);
    }

    public static String selectMultiRowTips(int count) {
    	// Same zero-count rule as selectMultiRow.
    	if(count == 0) {
    		return notSelectRowTips();
    	}
        String format = ResManager.loadKDString("请选择1行数据，您当前选择了%s行。", "StandardTips_1", SYSTEM_TYPE);
        return String.format(format, count);
    }
    
    public static String noPermTips(String entityName, String handleName) {
    	// Uses the same resource key as noPerm, which shows this text as an error notification.
    	String format = ResManager.loadKDString("您没有“%1$s”的“%2$s”权限，请联系管理员。", "StandardTips_7", SYSTEM_TYPE);
    	return String.format(format, entityName, handleName);
    }
}
