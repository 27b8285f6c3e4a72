/*
 * Downloads an XML frame script from a URL on the app executor, parses it with dom4j into frame
 * models with their dialog entries, and hands the list to a listener. The stored user sex, read
 * once per parse through UserManager, picks which image attribute, origin attributes and dialog
 * child elements are used. Grid coordinates from the XML are scaled to screen pixels with
 * getXLocation and getYLocation, using the display width and height. The field mFrameModelList
 * keeps the last list this instance delivered on success.
 */
package com.nortavia.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nortavia.ouhe.model.DialogModel;
import com.nortavia.ouhe.model.XMLFrameModel;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import main.OHApp;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML解析帮助类
 */
public class ResloveXMLUtils {
	/**
	 * Written on the worker thread just before the success callback; each new parse on this
	 * instance replaces it.
	 */
	private List<XMLFrameModel> mFrameModelList;

	private boolean isMale(final Context context) {
		int sex = UserManager.getSex(context);
		// Any other stored value, including the default 0 when no user row exists, selects the
		// female attributes.
		return sex == 1;
	}

	/**
	 * 解析XML
	 * 
	 * @param is
	 *            XML输入流
	 * @param context
	 * @return 帧列表，没有帧时返回null
	 * @throws Exception
	 */
	private List<XMLFrameModel> resloveXML(final InputStream is,
			final Context context) throws Exception {
		final boolean isMale = isMale(context);
		final SAXReader reader = new SAXReader();
		// 禁止加载外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final Document document = reader.read(is);
		final Element rootElement = document.getRootElement();
		// Only direct frame children of the root are read, in document order.
		final List<Element> frameElementList = rootElement.elements("frame");// 帧列表
		// Local list that shadows the field; it stays null when there are no frames, and the
		// caller passes that null straight to the listener.
		List<XMLFrameModel> mFrameModelList = null;

		if ((frameElementList != null) && (frameElementList.size() > 0)) {
			DisplayMetrics mDisplayMetrics = context.getResources()
					.getDisplayMetrics();
			// Screen width m and height n in pixels feed the coordinate scaling for frames and
			// their dialogs.
			int m = mDisplayMetrics.widthPixels;
			int n = mDisplayMetrics.heightPixels;
			mFrameModelList = new ArrayList<XMLFrameModel>();
			for (int i = 0; i < frameElementList.size(); i++) {
				XMLFrameModel mFrameModel = new XMLFrameModel();
				Element frameElement = frameElementList.get(i);
				mFrameModel.setFrameIndex(Integer.parseInt(frameElement
						.attributeValue("index")));
				String work_v = frameElement.attributeValue("v");
				String work_h = frameElement.attributeValue("h");

				// A missing or non-numeric index, v, h or origin attribute makes parseInt throw,
				// which aborts the whole parse instead of skipping the frame.
				int v = Integer.parseInt(work_v);
				int h = Integer.parseInt(work_h);
				mFrameModel.setVer(v);
				mFrameModel.setHor(h);

				if (isMale) {
					mFrameModel.setImageURL(frameElement.attributeValue("male"));

					String m_orix = frameElement.attributeValue("m_orix");
					int x = Integer.parseInt(m_orix);
					mFrameModel.setxLocation(getXLocation(x, h, m, n));

					String m_oriy = frameElement.attributeValue("m_oriy");
					int y = Integer.parseInt(m_oriy);
					mFrameModel.setyLocation(getYLocation(y, v, m, n));
				} else {
					mFrameModel.setImageURL(frameElement
							.attributeValue("female"));

					String fe_orix = frameElement.attributeValue("f_orix");
					int x = Integer.parseInt(fe_orix);
					mFrameModel.setxLocation(getXLocation(x, h, m, n));

					String fe_oriy = frameElement.attributeValue("f_oriy");
					int y = Integer.parseInt(fe_oriy);
					mFrameModel.setyLocation(getYLocation(y, v, m, n));
				}
				// 处理该帧中的对话列表
				Element dialogElement = frameElement.element("dialog");
				// Each frame needs a dialog child, or the elements call below throws and the parse
				// fails; the list stays empty when the dialog has no child of the chosen sex.
				List<DialogModel> mDialogModelList = new ArrayList<DialogModel>();
				if (isMale) {
					List<Element> maleElementList = dialogElement
							.elements("male");
					for (int j = 0; j < maleElementList.size(); j++) {
						DialogModel mDialogModel = new DialogModel();
						Element maleElement = maleElementList.get(j);
						mDialogModel.setPrompt(maleElement
								.attributeValue("prompt"));
						String action = maleElement.attributeValue("action");
						// A missing or empty action is stored as "none", so a dialog model built
						// here never gets an empty action.
						if (TextUtils.isEmpty(action)) {
							action = "none";
						}
						mDialogModel.setAction(action);
						
						String dialog_xx = maleElement.attributeValue("x");
						int xx = Integer.parseInt(dialog_xx);
						// Dialog coordinates are scaled with the frame's own h and v grid.
						mDialogModel.setDialogXLocation(getXLocation(xx, h, m, n));
						
						String dialog_yy = maleElement.attributeValue("y");
						int yy = Integer.parseInt(dialog_yy);
						mDialogModel.setDialogYLocation(getYLocation(yy, v, m, n));

						mDialogModel.setCc(maleElement.attributeValue("cc"));
						mDialogModel.setTc(maleElement.attributeValue("tc"));
						mDialogModelList.add(mDialogModel);
					}
				} else {
					List<Element> feMaleElementList = dialogElement
							.elements("female");
					for (int k = 0; k < feMaleElementList.size(); k++) {
						Element feMaleElement = feMaleElementList.get(k);
						DialogModel mDialogModel = new DialogModel();
						mDialogModel.setPrompt(feMaleElement
								.attributeValue("prompt"));
						String action = feMaleElement.attributeValue("action");
						if (TextUtils.isEmpty(action)) {
							action = "none";
						}
						mDialogModel.setAction(action);
						
						// 坐标
						String dialog_xx = feMaleElement.attributeValue("x");
						int xx = Integer.parseInt(dialog_xx);
						mDialogModel.setDialogXLocation(getXLocation(xx, h, m, n));
						
						String dialog_yy = feMaleElement.attributeValue("y");
						int yy = Integer.parseInt(dialog_yy);
						mDialogModel.setDialogYLocation(getYLocation(yy, v, m, n));
						
						mDialogModel.setCc(feMaleElement.attributeValue("cc"));
						mDialogModel.setTc(feMaleElement.attributeValue("tc"));

						mDialogModelList.add(mDialogModel);
					}
				}

				mFrameModel.setDialogModeList(mDialogModelList);
				mFrameModelList.add(mFrameModel);
			}
		}
		return mFrameModelList;
	}

	/**
	 * 通过文件路径解析XML
	 * 
	 * @param path
	 *            文件路径
	 * @param context
	 * @param onDecodedListener
	 */
	public void resloveXMLByPath(final String path, final Context context,
			final onDecodedListener onDecodedListener) {
		// Parsing runs on the app's executor, so onDecoded is called on that worker thread.
		// On a failure the listener gets null.
		OHApp.getApplication().mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The path must carry a URL scheme such as http or file; a bare filesystem
					// path throws MalformedURLException and the listener gets null.
					URL url = new URL(path);
					URLConnection connection = url.openConnection();
					// try-with-resources closes the stream before the listener runs, even when
					// parsing throws.
					try (InputStream is = connection.getInputStream()) {
						mFrameModelList = resloveXML(is, context);
					}
					onDecodedListener.onDecoded(mFrameModelList);
				} catch (Exception e) {
					e.printStackTrace();
					onDecodedListener.onDecoded(null);
				}
			}
		});
	}

	/**
	 * XML解码完毕后回调接口
	 */
	public interface onDecodedListener {
		/**
		 * XML帧解码完毕后回调
		 * 
		 * @param decodedFrameList
		 * <br/>
		 *            解码的model列表
		 */
		public void onDecoded(List<XMLFrameModel> decodedFrameList);
	}

	/**
	 * 根据原始XY坐标获取真实坐标
	 * 
	 * @param ox
	 *            原始X坐标 h 屏幕横向总格数 m 屏幕像素宽
	 * @return 真实X坐标
	 */
	public int getXLocation(int ox, int h, int m, int n) {
		// Maps a centered grid of width h onto 0..m pixels: x = (ox + h/2) * m / h with integer
		// division. Example h=10, m=1080: ox=-5 gives 0, ox=0 gives 540, ox=5 gives 1080. An h of
		// 0 throws ArithmeticException.
		return ((2 * ox) + h) * m / (2 * h);
	}

	public int getYLocation(int oy, int v, int m, int n) {
		// Grid y grows upward while screen y grows downward: y = (v/2 - oy) * n / v. Example v=16,
		// n=1920: oy=8 gives 0, oy=4 gives 480, oy=0 gives 960, oy=-8 gives 1920.
		return (v - 2 * oy) * n / (2 * v);
	}
}
