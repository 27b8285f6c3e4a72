/*
 * Reads a debug XML file on external storage for a debug flag, a stored phone number and HTTP
 * server overrides, and can rewrite that phone number back into the file. It also downloads a
 * frame XML from a URL on a background thread. Each frame and its dialog entries become FrameModel
 * and FrameDialogModel objects, with positions scaled to screen pixels. The list goes to a
 * listener, or null is passed on any failure. One SAXReader created in the constructor serves
 * every read, including the one on that background thread. The listener is called on that
 * background thread.
 */
package com.nortavia.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nortavia.ouhe.constans.OHNetConfig;
import com.nortavia.ouhe.model.FrameDialogModel;
import com.nortavia.ouhe.model.FrameModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import main.OHApp;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtils {

	/**
	 * Directory and file names of the debug file; the methods below spell the same path as the
	 * literal ouhe/debug.xml.
	 */
	public static final String APP_FILE_NAME = "ouhe";
	public static final String DEBUG_FILE_NAME = "debug.xml";
	/**
	 * Shared by every read in this class, including the worker thread started by getXmlBySvr.
	 */
	private SAXReader reader;

	/**
	 * Receives the parsed frames, an empty list when the document has no frame elements, or null
	 * after any exception; it runs on the worker thread.
	 */
	public interface onDecodedListener {
		public void onDecoded(List<FrameModel> frameList);
	}

	public XmlUtils() {
		if (reader == null) {
			reader = new SAXReader();
			// external entities are never resolved
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId,
						String systemId) {
					// An empty source rather than null, because a SAX resolver returning null lets
					// the parser open the systemId itself.
					return new InputSource(new StringReader(""));
				}
			});
		}
	}

	/**
	 * True only when the file exists, parses and its root attribute debug is exactly "true"; a
	 * missing file, a parse error or any other value gives false.
	 */
	public boolean isDebug() {
		boolean result = false;
		final File file = new File(Environment.getExternalStorageDirectory(),
				"ouhe/debug.xml");
		if (file.exists()) {
			try {
				Document documente = reader.read(file);
				Element elementRoot = documente.getRootElement();
				String debug = elementRoot.attributeValue("debug");
				// The constant is on the left, so a missing attribute (null) just compares false.
				if ("true".equals(debug)) {
					result = true;
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Null when the file is missing or unparsable, or when there is no user child under the root
	 * or no phone attribute on it.
	 */
	public String getMobilePhoneByXml() {
		String phone = null;
		final File file = new File(Environment.getExternalStorageDirectory(),
				"ouhe/debug.xml");
		if (file.exists()) {
			try {
				Document documente = reader.read(file);
				Element elementRoot = documente.getRootElement();
				Element userElement = elementRoot.element("user");
				if (userElement != null) {
					phone = userElement.attributeValue("phone");
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		return phone;
	}

	/**
	 * For every svr child of svr_list whose type is "http", writes host and port into the app-wide
	 * OHNetConfig, so a later matching entry overrides an earlier one. An empty or missing host or
	 * port leaves that setting as it was. A non-numeric port raises NumberFormatException out of
	 * this method, since only DocumentException is caught.
	 */
	public void setHttpSvrByXml() {
		final File file = new File(Environment.getExternalStorageDirectory(),
				"ouhe/debug.xml");
		if (file.exists()) {

			try {
				Document documente = reader.read(file);
				Element elementRoot = documente.getRootElement();
				Element svrElement = elementRoot.element("svr_list");
				if (svrElement != null) {
					List<Element> elementList = svrElement.elements("svr");
					// getApplication is set in OHApp.onCreate, so this must run after the
					// Application has been created.
					OHNetConfig oHNetConfig = OHApp.getApplication()
							.getNetConfig();
					for (int i = 0; i < elementList.size(); i++) {
						Element element = elementList.get(i);
						String type = element.attributeValue("type");
						// The comparison is case-sensitive, so type="HTTP" is skipped.
						if (!TextUtils.isEmpty(type) && type.equals("http")) {
							String host = element.attributeValue("host");
							if (!TextUtils.isEmpty(host))
								oHNetConfig.setHttpSvr(host);
							String port = element.attributeValue("port");
							if (!TextUtils.isEmpty(port))
								oHNetConfig.setHttpPort(Integer.parseInt(port));
						}
					}
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 once the new phone value has been written back, otherwise 1. A missing user
	 * element or phone attribute makes dom4j return null, and the resulting NullPointerException
	 * is caught as well. The attribute is never created here, only replaced.
	 */
	public int saveUserToXml(String mobilePhone) {
		int result = 1;
		final File file = new File(Environment.getExternalStorageDirectory(),
				"ouhe/debug.xml");
		if (file.exists()) {

			try {
				Document documente = reader.read(file);
				Element elementRoot = documente.getRootElement();
				Attribute attribute = elementRoot.element("user").attribute(
						"phone");
				attribute.setValue(mobilePhone);
				writer(documente, file);
				// Reached only after writer returned without throwing.
				result = 0;

			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Truncates and rewrites the whole file as indented XML. The declared encoding and the stream
	 * encoding are both UTF-8, so the header matches the bytes. Any I/O error propagates to the
	 * caller.
	 */
	public void writer(Document document, File file) throws Exception {
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new OutputStreamWriter(
				new FileOutputStream(file), "UTF-8"), format);
		writer.write(document);
		writer.flush();
		writer.close();
	}

	/**
	 * Screen size is read on the calling thread; download and parsing happen on a new thread. Any
	 * exception, for instance a missing index, v, h, x or y attribute (parseInt of null) or a
	 * frame without a dialog element, discards every frame and passes null.
	 */
	public void getXmlBySvr(final String urlPath,
			final onDecodedListener onDecodedListener, Context context) {
		DisplayMetrics mDisplayMetrics = context.getResources()
				.getDisplayMetrics();

		// Width and height in pixels, captured as finals for the worker thread and passed to the
		// coordinate converters.
		final int m = mDisplayMetrics.widthPixels;
		final int n = mDisplayMetrics.heightPixels;
		new Thread() {
			@Override
			public void run() {
				List<FrameModel> mFrameModelList = new ArrayList<FrameModel>();
				try {
					URL url = new URL(urlPath);
					URLConnection conn;
					conn = url.openConnection();
					// Logs -1 when the server sends no length.
					System.out.println("zzl 文件长度:" + conn.getContentLength());
					// The stream is closed before the listener is called.
					try (InputStream is = conn.getInputStream()) {
						Document documente = reader.read(is);
						Element elementRoot = documente.getRootElement();
						List<Element> frameElementList = elementRoot
								.elements("frame");
						if (frameElementList != null
								&& frameElementList.size() > 0) {
							for (int i = 0; i < frameElementList.size(); i++) {
								FrameModel mFrameModel = new FrameModel();
								Element frameElement = frameElementList.get(i);
								mFrameModel.setFrameIndex(Integer
										.parseInt(frameElement
												.attributeValue("index")));
								mFrameModel.setMaleImage(frameElement
										.attributeValue("male"));
								mFrameModel.setFeMaleImage(frameElement
										.attributeValue("female"));
								// 默认值数据最好全部设置为0，不要空缺
								int v = Integer.parseInt(frameElement
										.attributeValue("v"));
								// v and h are the frame's grid extents and act as divisors in the
								// converters; a zero makes them throw ArithmeticException, so the
								// whole result becomes null.
								int h = Integer.parseInt(frameElement
										.attributeValue("h"));
								mFrameModel.setVer(v);
								mFrameModel.setHor(h);
								// The four origin attributes are optional; when one is empty its
								// setter is skipped and the model keeps its own default.
								String m_orix = frameElement
										.attributeValue("m_orix");
								if (!TextUtils.isEmpty(m_orix)) {
									int x = Integer.parseInt(m_orix);
									mFrameModel.setMaleXLocation(getXLocation(
											x, h, m, n));
								}
								String m_oriy = frameElement
										.attributeValue("m_oriy");
								if (!TextUtils.isEmpty(m_oriy)) {
									int y = Integer.parseInt(m_oriy);
									mFrameModel.setMaleYLocation(getYLocation(
											y, v, m, n));
								}
								String fe_orix = frameElement
										.attributeValue("f_orix");
								if (!TextUtils.isEmpty(fe_orix)) {
									int x = Integer.parseInt(fe_orix);
									mFrameModel.setFeMaleXLocation(getXLocation(
											x, h, m, n));
								}
								String fe_oriy = frameElement
										.attributeValue("f_oriy");
								if (!TextUtils.isEmpty(fe_oriy)) {
									int y = Integer.parseInt(fe_oriy);
									mFrameModel.setFeMaleYLocation(getYLocation(
											y, v, m, n));
								}
								Element dialogElement = frameElement
										.element("dialog");

								List<Element> maleElementList = dialogElement
										.elements("male");

								// One list holds both sides: male entries first, then female ones,
								// each in document order, told apart by setMale.
								List<FrameDialogModel> mDialogModelList = new ArrayList<FrameDialogModel>();
								for (int j = 0; j < maleElementList.size(); j++) {
									Element maleElement = maleElementList
											.get(j);
									FrameDialogModel mDialogModel = new FrameDialogModel();
									// 判断是否是男方对话
									mDialogModel.setMale(true);
									mDialogModel.setPrompt(maleElement
											.attributeValue("prompt"));
									String action = maleElement
											.attributeValue("action");
									// An absent or empty action is stored as "none", so consumers
									// never see null here.
									if (TextUtils.isEmpty(action)) {
										action = "none";
									}
									mDialogModel.setAction(action);
									int x = Integer.parseInt(maleElement
											.attributeValue("x"));
									mDialogModel.setDialogXLocation(getXLocation(
											x, h, m, n));

									int y = Integer.parseInt(maleElement
											.attributeValue("y"));
									mDialogModel.setDialogYLocation(getYLocation(
											y, v, m, n));

									mDialogModel.setCc(maleElement
											.attributeValue("cc"));
									mDialogModel.setTc(maleElement
											.attributeValue("tc"));
									mDialogModelList.add(mDialogModel);
								}

								List<Element> feMaleElementList = dialogElement
										.elements("female");
								for (int k = 0; k < feMaleElementList.size(); k++) {
									Element feMaleElement = feMaleElementList
											.get(k);
									FrameDialogModel mDialogModel = new FrameDialogModel();
									// 判断是否是男方对话
									mDialogModel.setMale(false);
									mDialogModel.setPrompt(feMaleElement
											.attributeValue("prompt"));

									String action = feMaleElement
											.attributeValue("action");
									if (TextUtils.isEmpty(action)) {
										action = "none";
									}
									mDialogModel.setAction(action);

									int x = Integer.parseInt(feMaleElement
											.attributeValue("x"));
									mDialogModel.setDialogXLocation(getXLocation(
											x, h, m, n));

									int y = Integer.parseInt(feMaleElement
											.attributeValue("y"));
									mDialogModel.setDialogYLocation(getYLocation(
											y, v, m, n));

									mDialogModel.setCc(feMaleElement
											.attributeValue("cc"));
									mDialogModel.setTc(feMaleElement
											.attributeValue("tc"));
									mDialogModelList.add(mDialogModel);
								}
								mFrameModel.setDialogList(mDialogModelList);
								mFrameModelList.add(mFrameModel);
							}
						}
					}
					// Only reached when every frame parsed.
					onDecodedListener.onDecoded(mFrameModelList);
				} catch (Exception e) {
					e.printStackTrace();
					onDecodedListener.onDecoded(null);
				}
			}
		}.start();
	}

	/**
	 * 根据服务器给定点数，计算出x轴上的人物相对于屏幕的位置
	 */
	public int getXLocation(int ori_x, int hor, int mScreenWidth,
			int mScreenHeight) {
		// Maps a centre-origin grid x in the range -hor/2 to hor/2 onto 0 to width, as width *
		// (x/hor + 1/2) with integer truncation. Example with hor=10 and width 1080: x=0 gives
		// 10*1080/20 = 540, x=5 gives 1080, x=-5 gives 0. The height argument is not read.
		return (ori_x * 2 + hor) * mScreenWidth / (hor * 2);
	}

	/**
	 * 根据服务器给定点数，计算出y轴上的人物相对于屏幕的位置
	 */
	public int getYLocation(int oriy, int ver, int mScreenWidth,
			int mScreenHeight) {
		// Maps a centre-origin grid y, positive upward, onto pixel rows counted downward: height *
		// (1/2 - y/ver). Example with ver=10 and height 1920: y=0 gives 960, y=5 gives 0 (top),
		// y=-5 gives 1920 (bottom). The width argument is not read.
		return (ver - oriy * 2) * mScreenHeight / (ver * 2);
	}
}
