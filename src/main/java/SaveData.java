import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The purchase record, kept in one RMS record: the chosen mode and the paid message counts of
 * mode 0 and mode 1.
 */
public final class SaveData {
	private static final String STORE_NAME = "saveData";
	static int mode;			//选择的模式
	static int modeZeroCount;	//模式0已发送短信数
	static int modeOneCount;	//模式1已发送短信数

	/**
	 * All three are zero when nothing has been saved yet.
	 */
	static void load() {
		mode = 0;
		modeZeroCount = 0;
		modeOneCount = 0;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				mode = in.readInt();
				modeZeroCount = in.readInt();
				modeOneCount = in.readInt();
			}
		} catch (Exception ex) {
			System.out.println("load SaveData error");
		} finally {
			close(rs);
		}
	}
	static void save() {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(mode);
			out.writeInt(modeZeroCount);
			out.writeInt(modeOneCount);
			byte[] record = bytes.toByteArray();
			rs = RecordStore.openRecordStore(STORE_NAME, true);
			if (rs.getNumRecords() > 0) rs.setRecord(1, record, 0, record.length);
			else rs.addRecord(record, 0, record.length);
		} catch (Exception ex) {
			System.out.println("save SaveData error");
		} finally {
			close(rs);
		}
	}
	private static void close(RecordStore rs) {
		if (rs == null) return;
		try {
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}
}
