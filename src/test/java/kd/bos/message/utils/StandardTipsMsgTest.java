/*
 * Checks how StandardTipsMsg turns row selection, permissions and batch results into output on a
 * view that records calls. Plain cases become tip, error or success notifications. A batch with
 * any failure instead opens one modal form whose custom params carry a title, an HTML body and,
 * when a link form is given, that form as JSON.
 */
package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

class StandardTipsMsgTest {

	/**
	 * Every batch body starts with this wrapper and ends with a closing div, so only the inner
	 * text differs between cases.
	 */
	private static final String DIV = "<div style=\"width: 100%; height: initial;\">\n";

	/**
	 * Records each notification with a kind prefix, and each shown form, in call order, so a test
	 * can compare exactly what was shown.
	 */
	static class View implements IFormView {
		final List<String> shown = new ArrayList<>();
		final List<FormShowParameter> forms = new ArrayList<>();

		public void showTipNotification(String m) {
			shown.add("tip:" + m);
		}

		public void showErrorNotification(String m) {
			shown.add("error:" + m);
		}

		public void showSuccessNotification(String m) {
			shown.add("success:" + m);
		}

		public void showForm(FormShowParameter p) {
			forms.add(p);
		}
	}

	@Test
	void tipsAndBatchPopup() {
		View v = new View();
		StandardTipsMsg tips = StandardTipsMsg.view(v);
		tips.notSelectRow();
		tips.selectMultiRow(3);
		tips.noPerm("单据", "查看");
		// 3 successes and 2 failure texts give a total of 5. The failure texts are joined with
		// </br> under a heading with the failure count, and the result goes to a form, not a
		// notification.
		tips.batchOptionMsg("提交", Arrays.asList(1, 2, 3), Arrays.asList("a", "b"));
		assertEquals(Arrays.asList("tip:请选择要执行的数据。", "tip:请选择1行数据，您当前选择了3行。",
				"error:您没有“单据”的“查看”权限，请联系管理员。"), v.shown);
		assertEquals(1, v.forms.size());
		FormShowParameter p = v.forms.get(0);
		assertEquals("wf_batchstandardtips", p.getFormId());
		assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
		assertEquals("共5条数据，提交成功3条，失败2条", p.getCustomParam("title"));
		assertEquals(DIV + "失败2条：</br>a</br>b</div>", p.getCustomParam("body"));
		// No link form was passed, so the parameterConfig key is not set at all.
		assertFalse(p.getCustomParams().containsKey("parameterConfig"));
	}

	@Test
	void noFailuresGiveSuccessOnly() {
		View v = new View();
		StandardTipsMsg tips = StandardTipsMsg.view(v);
		// A null or empty failure list, or a failure count of 0, gives only a success notification
		// and no form. The text "x" is then never shown.
		tips.batchOptionMsg("提交", Arrays.asList(1), null);
		tips.batchOptionMsg("审核", null, Collections.emptyList());
		tips.batchOptionMsg("删除", 0, 0, "x");
		// Zero selected rows gives the same tip as no selection, not the one-row tip that 3 rows
		// gave above.
		tips.selectMultiRow(0);
		assertEquals(Arrays.asList("success:提交成功。", "success:审核成功。", "success:删除成功。", "tip:请选择要执行的数据。"), v.shown);
		assertTrue(v.forms.isEmpty());
		assertEquals("请选择要执行的数据。", StandardTipsMsg.selectMultiRowTips(0));
	}

	@Test
	void failuresWithCountsAndLink() {
		View v = new View();
		StandardTipsMsg tips = StandardTipsMsg.view(v);
		FormShowParameter link = new FormShowParameter();
		link.setFormId("bill");
		// A null success list counts as 0, so the title reads 1 in all, 0 succeeded, 1 failed.
		tips.batchOptionMsg("提交", null, Arrays.asList("e1"), link);
		// With counts, 4 + 1 gives a total of 5. The given text goes into the body as it is, with
		// no failure-count heading.
		tips.batchOptionMsg("删除", 4, 1, "<p>x</p>");
		// Both calls have failures, so nothing is notified and each call opens its own form, in
		// call order.
		assertTrue(v.shown.isEmpty());
		FormShowParameter p = v.forms.get(0);
		assertEquals("共1条数据，提交成功0条，失败1条", p.getCustomParam("title"));
		assertEquals(DIV + "失败1条：</br>e1</div>", p.getCustomParam("body"));
		// The link form is stored as JSON under parameterConfig, and its formId survives the round
		// trip.
		assertEquals("bill", JSON.parseObject((String) p.getCustomParam("parameterConfig")).getString("formId"));
		p = v.forms.get(1);
		assertEquals("共5条数据，删除成功4条，失败1条", p.getCustomParam("title"));
		assertEquals(DIV + "<p>x</p></div>", p.getCustomParam("body"));
		assertNull(p.getCustomParam("parameterConfig"));
	}
}
