/*
 * Keeps blood-sugar readings and a single account-info row in a local SQLite database through the
 * xUtils DbUtils wrapper. One static handle is shared by every method, so createDateBaseIfNoExist
 * must run first. Readings are stored per current device MAC address, skipped when a matching row
 * already exists, and passed to AuthenticateUtils.uploadDatas. Rows are later marked committed
 * through updateDatas, and getUnCommitedDatas returns pending rows in batches of at most 100. The
 * BaseInfo row holds the token, session key, MAC and BLE flag that the last group of methods reads
 * or rewrites.
 */
package com.dortano.Dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SCDataBaseUtils {

	/**
	 * Null until createDateBaseIfNoExist runs, so any other method called earlier throws
	 * NullPointerException, which none of them catch.
	 */
	private static DbUtils db = null;

	public static void createDateBaseIfNoExist(Context context) {

		// Each call opens the database named "Dortano" and replaces the shared handle.
		db = DbUtils.create(context, "Dortano");
		db.configDebug(false);
		// to create table if no exist

		try {
			db.createTableIfNotExist(SC_BloodSuger.class);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public static DbUtils getDbUtils() {
		db.configAllowTransaction(true);

		return db;

	}

	/**
	 * Skips the reading when a row with exactly the same creatTime and the current MAC exists. If
	 * that lookup throws, the reading is saved anyway.
	 */
	public static void addCurrentDataToDataBase(BloodSugarData data,
			boolean isHistory, Date uploadTime) {

		// 判断数据库的容器大小
		handerCapacity();
		// 判断数据是否重复，如果存在，就直接返回不添加
		try {
			db.configAllowTransaction(true);
			Selector select = Selector.from(SC_BloodSuger.class)
					.where("creatTime", "=", data.getCreatTime())
					.and("macAddress", "=", SN_Device.getDevice().getAddress());
			SC_BloodSuger bloodSuger = (SC_BloodSuger) db.findFirst(select);
			if (bloodSuger != null) {
				// 说明数据存在，就直接返回，不用添加了
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Numeric values are stored as strings.
		SC_BloodSuger bloodSuger = new SC_BloodSuger();
		bloodSuger.setMacAddress(SN_Device.getDevice().getAddress());
		bloodSuger.setBloodSuger(String.valueOf(data.getBloodSugarValue()));
		bloodSuger.setCreatTime(data.getCreatTime());
		bloodSuger.setTempreture(String.valueOf(data.getTemperature()));
		if (isHistory) {
			bloodSuger.setIsHistory("1"); // 历史数据，标记为1
		} else {
			bloodSuger.setIsHistory("-1");// 实时数据标记为-1
		}

		long time = System.currentTimeMillis();
		Date addTime = new Date(time);
		bloodSuger.setAddTime(addTime);

		// A non-null uploadTime marks the row committed, so getUnCommitedDatas never returns it.
		if (uploadTime != null) {

			// 如果不为空，记录上传时间并标记为已上传
			bloodSuger.setUploadTime(uploadTime);
			bloodSuger.setCommitServer(true);

		} else {
			bloodSuger.setCommitServer(false);
		}

		db.configAllowTransaction(true);

		try {
			db.save(bloodSuger);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Upload runs even if the save failed; only the duplicate check returns early.
		ArrayList<BloodSugarData> datas = new ArrayList<BloodSugarData>();
		datas.add(data);

		// 数据直接上传到服务器上
		AuthenticateUtils.uploadDatas(datas);

	}

	/**
	 * Duplicates are judged by minute rather than exact time. Readings whose minute already holds
	 * a row for this device are dropped, and the rest are saved as history and uploaded together.
	 */
	public static void addHistoryToDataBase(ArrayList<BloodSugarData> datasList,
			boolean isHistory, Date uploadTime) {

		// 判断数据库的容器大小
		handerCapacity();

		// 判断数据是否重复（同一分钟内），如果存在，就跳过
		ArrayList<BloodSugarData> list = datasList;
		ArrayList<BloodSugarData> addlist = new ArrayList<BloodSugarData>();

		for (int i = 0; i < list.size(); i++) {

			try {
				db.configAllowTransaction(true);
				// Example: creatTime 10:15:42.750 becomes 10:15:42.000, setSeconds(0) gives
				// 10:15:00 and dateMax 10:16:00, so the window is [10:15:00, 10:16:00).
				Date date = new Date(list.get(i).getCreatTime().getTime() / 1000 * 1000);
				date.setSeconds(0);
				Date dateMax = new Date(date.getTime() + 60 * 1000);
				Selector select = Selector
						.from(SC_BloodSuger.class)
						.where(WhereBuilder.b("creatTime", ">=", date).and(
								"creatTime", "<", dateMax))
						.and("macAddress", "=", SN_Device.getDevice().getAddress());
				SC_BloodSuger bloodSuger = (SC_BloodSuger) db
						.findFirst(select);
				if (bloodSuger != null) {
					// 说明数据存在，就不再添加
					continue;
				} else {
					addlist.add(list.get(i));
				}
			} catch (DbException e) {
				// A reading whose lookup throws is neither saved nor uploaded.
				e.printStackTrace();
			}
		}
		for (int j = 0; j < addlist.size(); j++) {
			// add leaves these rows uncommitted until updateDatas marks them.
			add(addlist.get(j), true);
		}
		if (addlist.size() > 0) {
			// 历史数据直接上传到服务器上
			AuthenticateUtils.uploadDatas(addlist);
		}

	}

	// 遍历整个数据库
	public static void findAllDatas() {
		// Loads every row into memory and logs each creation time and value under the tag "db".
		db.configAllowTransaction(true);

		List<SC_BloodSuger> list;
		try {
			list = db.findAll(Selector.from(SC_BloodSuger.class));
			for (int i = 0; i < list.size(); i++) {
				LogUtil.log("db",
						list.get(i).getCreatTime().toLocaleString() + "值："
								+ list.get(i).getBloodSuger());
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	// 插入10条测试数据
	public static void test() {

		SC_BloodSuger bloodSuger = new SC_BloodSuger();
		bloodSuger.setMacAddress(SN_Device.getDevice().getAddress());
		bloodSuger.setBloodSuger("37.78");
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		bloodSuger.setCreatTime(date);
		bloodSuger.setTempreture("12.12");
		bloodSuger.setIsHistory("-1");
		bloodSuger.setFoodStatus("午后");
		bloodSuger.setLatitude("133.00");
		bloodSuger.setLongitude("1233.00");
		bloodSuger.setUnit("2");
		bloodSuger.setUploadTime(date);
		bloodSuger.setCommitServer(false);
		db.configAllowTransaction(true);
		// The same object is passed to save ten times, and the loop stops at the first failure.
		for (int i = 0; i < 10; i++) {
			try {
				db.save(bloodSuger);
			} catch (DbException e) {
				e.printStackTrace();
				return;
			}
		}

	}

	// 删除所有数据
	public static void deleteAll() {
		try {
			db.configAllowTransaction(true);
			// Removes all readings but leaves the BaseInfo row.
			db.deleteAll(SC_BloodSuger.class);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Does no duplicate check and always stores the row as uncommitted with no upload time, so
	 * callers filter duplicates first.
	 */
	private static void add(BloodSugarData data, boolean isHistory) {
		SC_BloodSuger bloodSuger = new SC_BloodSuger();
		bloodSuger.setMacAddress(SN_Device.getDevice().getAddress());
		bloodSuger.setBloodSuger(String.valueOf(data.getBloodSugarValue()));
		bloodSuger.setCreatTime(data.getCreatTime());
		bloodSuger.setTempreture(String.valueOf(data.getTemperature()));
		if (isHistory) {
			bloodSuger.setIsHistory("1"); // 历史数据，标记为1
		} else {
			bloodSuger.setIsHistory("-1");// 实时数据标记为-1
		}
		bloodSuger.setCommitServer(false);
		long time = System.currentTimeMillis();
		Date addTime = new Date(time);
		bloodSuger.setAddTime(addTime);

		try {
			db.save(bloodSuger);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 把已上传的数据标记为已上传
	public static <T> void updateDatas(ArrayList<T> datas) {

		// An empty list runs no iteration, so isUploadBusy is left unchanged.
		for (int i = 0; i < datas.size(); i++) {

			// The branch is picked from the first element for the whole list, so the list must
			// hold one type only. BloodSugarData items are matched back to rows by exact creatTime
			// and current MAC, while SC_BloodSuger rows are updated directly.
			if (datas.get(0) instanceof BloodSugarData) {
				try {
					db.configAllowTransaction(true);
					BloodSugarData bd = (BloodSugarData) datas.get(i);
					Selector select = Selector
							.from(SC_BloodSuger.class)
							.where("creatTime", "=", bd.getCreatTime())
							.and("macAddress", "=", SN_Device.getDevice().getAddress());
					SC_BloodSuger s = (SC_BloodSuger) db.findFirst(select);
					if (s == null) {
						continue;
					}
					s.setCommitServer(true);
					long time = System.currentTimeMillis();
					s.setUploadTime(new Date(time));
					// Only the commit flag and upload time columns are written.
					db.update(s, "isCommitServer", "uploadTime");
				} catch (DbException e) {

					e.printStackTrace();
				} finally {
					// Cleared after each element, whether or not its update succeeded.
					SN_MainHandler.isUploadBusy = false;
				}

			} else {
				SC_BloodSuger s = (SC_BloodSuger) datas.get(i);
				try {
					db.configAllowTransaction(true);
					// 修改是否上传状态
					long time = System.currentTimeMillis();
					s.setUploadTime(new Date(time));
					s.setCommitServer(true);
					db.update(s, "isCommitServer", "uploadTime");

				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					// Cleared here too, even when the update throws.
					SN_MainHandler.isUploadBusy = false;
				}
			}
		}

	}

	/**
	 * Returns null if the query throws; otherwise it returns up to the first 100 rows whose
	 * isCommitServer is not true.
	 */
	public static ArrayList<SC_BloodSuger> getUnCommitedDatas() {
		db.configAllowTransaction(true);
		Selector select = Selector.from(SC_BloodSuger.class).where(
				"isCommitServer", "!=", true);
		ArrayList<SC_BloodSuger> result = null;
		try {
			List<SC_BloodSuger> s = db.findAll(select);
			// 一次最多取100条
			int length = s.size();
			// Example: 250 pending rows give 100 now, and later calls return the rest once these
			// are marked committed.
			if (length > 100) {
				length = 100;
			} else {
				length = s.size();
			}
			result = new ArrayList<SC_BloodSuger>();
			for (int i = 0; i < length; i++) {
				result.add(s.get(i));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Trims the readings table before each insert path.
	 */
	private static void handerCapacity() {
		// 如果数据库容量超过10000，删除最早的9000条

		try {
			db.configAllowTransaction(true);
			long count = db.count(SC_BloodSuger.class);
			SC_BloodSuger s = db.findFirst(SC_BloodSuger.class);
			if (s != null) {
				int first = s.getId();
				// Example: first id 501 and count 10001 deletes ids below 9501. The number removed
				// depends on gaps in the ids.
				if (count > 10000) {
					db.delete(SC_BloodSuger.class,
							WhereBuilder.b("id", "<", first + 9000));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把基础信息保存到数据库中
	 */
	public static void saveInfo2DB(BaseInfo bInfo) {
		// The BaseInfo table is created here rather than in createDateBaseIfNoExist.
		db.configDebug(false);
		// to create table if no exist

		try {
			db.createTableIfNotExist(BaseInfo.class);

		} catch (DbException e) {
			e.printStackTrace();
		}

		// 因为只保存一条有效的数据，所以每次先删除，再插入
		try {
			// Delete-then-save keeps at most one row, but a failed save leaves the table empty.
			db.deleteAll(BaseInfo.class);
			db.save(bInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断Token是否有效
	 * 
	 * @return token有效则返回true，否则返回false
	 */
	public static boolean isTokenValid() {
		boolean isTokenValid = false;
		// Returns false when no row exists, the stored MAC differs from the current device, or the
		// query fails.
		db.configAllowTransaction(true);
		// mode为1时不校验token，直接返回true
		int mode_t = Consts.mode;
		// Consts.mode 1 skips the check and reports the token as valid.
		if (mode_t == 1) {
			isTokenValid = true;
			return isTokenValid;
		}

		BaseInfo info = null;
		try {
			info = (BaseInfo) db.findFirst(Selector.from(BaseInfo.class));
			if (info != null) {
				// 如果当前的操作的mac地址和数据中保存的mac地址一致，则进行token验证
				if (info.getMacAddress().equals(
						SN_Device.getDevice().getAddress())) {
					// The expiry is parsed as epoch seconds and compared with the current time in
					// seconds, so an expiry equal to now still counts as valid. A non-numeric
					// value throws NumberFormatException, which is not caught.
					long tokenValidTime = Long.valueOf(info
							.getAccessTokenExpire());
					long curent = System.currentTimeMillis() / 1000;
					// token到期没有到期
					isTokenValid = (tokenValidTime >= curent);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return isTokenValid;
	}

	/**
	 * 判断当前设备是否是蓝牙设备
	 * 
	 * @param macAddress
	 * @return 是蓝牙设备，则返回true，否则返回false
	 */
	public static boolean isSupportBleDevice(String macAddress) {
		// Defaults to true, so no row, a different MAC or a failed query all report BLE.
		// macAddress must not be null.
		boolean isBle = true;
		db.configAllowTransaction(true);
		try {
			BaseInfo info = (BaseInfo) db.findFirst(Selector.from(BaseInfo.class));
			if (info != null) {
				// 判断当前Mac地址和数据库中保存的mac地址是否一致，如果一致，那么判断是否是蓝牙设备
				if (macAddress.equals(info.getMacAddress())) {
					isBle = info.isBleDevice();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return isBle;
	}

	/**
	 * 更新mac,同时更新蓝牙设备与否
	 * 
	 * @param macAddress
	 *            mac地址
	 * @param isBle
	 *            蓝牙设备与否
	 * @return 如果操作成功，那么返回true，否则返回false
	 */
	public static boolean upgradeBleDeviceInfo(String macAddress, boolean isBle) {
		// Returns true only when a row existed and the update did not throw. It never creates a
		// row.
		boolean isSuc = true;
		db.configAllowTransaction(true);
		try {
			BaseInfo info = (BaseInfo) db.findFirst(Selector.from(BaseInfo.class));
			if (info != null) {
				// 只更新mac和设备是否是蓝牙设备的属性
				info.setMacAddress(macAddress);
				info.setBleDevice(isBle);
				db.update(info, "macAddress", "isBleDevice");
				return isSuc;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 返回数据库中保存的AccesToken和sessionkey
	 */
	public static String[] getTokenAndSession() {
		// Returns {accessToken, sessionKey}, or null when no row exists or the query fails.
		db.configAllowTransaction(true);
		String strs[] = new String[2];
		try {
			BaseInfo info = (BaseInfo) db.findFirst(Selector.from(BaseInfo.class));
			if (info != null) {
				strs[0] = info.getAccessToken();
				strs[1] = info.getSessionKey();
				return strs;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}
}
