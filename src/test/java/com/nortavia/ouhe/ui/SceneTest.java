package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavia.Partner;
import com.nortavia.R;
import com.nortavia.ouhe.model.FrameDialogModel;
import com.nortavia.ouhe.widget.SceneTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A scene the partner plays during a call, seen by the woman as the app's user. */
public class SceneTest extends CallTest {

	private MatchActivity match;
	private Partner man;

	private void callOn() throws Exception {
		signInAs(0, 100);
		match = startChat("聊电影");
		man = partner(1, 300, "0");
		waitShown(R.id.ll_match_accept, true);
		host.click(R.id.ll_match_accept);
		waitShown(R.id.rl_matched_view, true);
	}

	/** The bubbles laid out (after their 300 ms), as texts; each placed where its line says. */
	private List<String> bubbles() {
		host.advance(300);
		ViewGroup sv = (ViewGroup) host.find(R.id.sv_view);
		List<FrameDialogModel> lines = match.mFrameModellList.get(MatchActivity.index).getDialogList();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < sv.getChildCount(); i++) {
			TextView tv = (SceneTextView) sv.getChildAt(i);
			texts.add(tv.getText().toString());
			for (FrameDialogModel line : lines) {
				if (line.getPrompt().equals(texts.get(i))) {
					assertEquals(line.getDialogYLocation(), tv.getTop());
				}
			}
		}
		return texts;
	}

	@Test
	public void partnerPlaysSceneThenLeavesIt() throws Exception {
		callOn();
		// He ends a scene before any was played: nothing to clear, the call goes on.
		man.message(5, null, null);
		host.waitUntil(() -> false, 500);
		assertTrue(shown(R.id.rl_matched_view));
		man.message(1, "sid", "1002");
		waitShown(R.id.rl_wait, true);
		// Her picture of frame 1 is in: she is ready (prepare 1); he shows the frame (prepare 2).
		assertEquals("{\"prepare\":\"1\"}", awaitMessage(man, 2).toString());
		man.message(2, "prepare", "2");
		waitShown(R.id.rl_sence, true);
		assertFalse(shown(R.id.rl_wait));
		assertTrue(((android.widget.ImageView) host.find(R.id.iv_sence)).getDrawable() != null);
		assertEquals(List.of("我们去踩浪吧"), bubbles());
		assertTrue(shown(R.id.iv_guide));
		assertTrue(MatchActivity.isShow);

		man.message(5, null, null);
		waitShown(R.id.rl_sence, false);
		assertEquals(0, ((ViewGroup) host.find(R.id.sv_view)).getChildCount());
		assertFalse(MatchActivity.isShow);
	}

	@Test
	public void frameAndSceneHandshakesWaitForBothSides() throws Exception {
		callOn();
		man.message(1, "sid", "1002");
		awaitMessage(man, 2);

		// He moves to frame 2: her picture loads and she answers frameprepare 1; his frameprepare 2 shows it.
		man.message(3, "frameid", "2");
		assertEquals("{\"frameprepare\":\"1\"}", awaitMessage(man, 4).toString());
		assertEquals(1, MatchActivity.index);
		man.message(4, "frameprepare", "2");
		assertTrue(host.waitUntil(() -> match.tvList.size() == 2, 3000));
		assertEquals(List.of("真美", "拍张照吧"), bubbles());

		// The next frame from her side: his acknowledgement alone (frameprepare 1) does not show it ...
		man.message(4, "frameprepare", "1");
		assertTrue(host.waitUntil(() -> match.isSendSuccess, 3000));
		assertEquals(2, match.tvList.size());
		// ... until her own picture is in too; then she announces it (frameprepare 2).
		match.mHandler.sendEmptyMessage(MatchActivity.TO_NEXT_SCENE);
		assertEquals("{\"frameid\":\"3\"}", awaitMessage(man, 3).toString());
		assertEquals("{\"frameprepare\":\"2\"}", awaitMessage(man, 4).toString());
		assertEquals(List.of("再待一会儿"), bubbles());
		man.message(5, null, null);
		waitShown(R.id.rl_sence, false);

		// A scene she picks: its sid goes to him; her picture alone does not show the frame ...
		Intent picked = new Intent().putExtra("sid", "1001");
		match.onActivityResult(MatchActivity.REQUEST_CODE_PICTURE, Activity.RESULT_OK, picked);
		assertEquals("{\"sid\":\"1001\"}", awaitMessage(man, 1).toString());
		assertTrue(host.waitUntil(() -> match.isLoadSuccess, 3000));
		assertTrue(shown(R.id.rl_wait));
		// ... until he is ready (prepare 1); then she shows it and tells him (prepare 2).
		man.message(2, "prepare", "1");
		assertEquals("{\"prepare\":\"2\"}", awaitMessage(man, 2).toString());
		assertEquals(List.of("好啊，你请客吗？", "我更喜欢美式"), bubbles());
	}
}
