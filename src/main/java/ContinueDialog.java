import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Confirmation of a purchase: 确定 sends the paid text messages one at a time. Each message that
 * goes out counts for SaveData.mode and is saved at once; when all have gone out the stage intro
 * starts. A failed send is reported and leads back to the fee screen.
 */
public final class ContinueDialog extends Form implements CommandListener, Runnable {
	private static final String ADDRESS = "sms://00000000";	//计费号码
	private static final String TEXT = "XJZD";					//计费指令
	private final ShooterCanvas canvas;
	private final Command okCommand = new Command("确定", Command.OK, 1);
	private final Command backCommand = new Command("返回", Command.BACK, 1);
	private int times;	//待发送短信数

	public ContinueDialog(ShooterCanvas canvas) {
		super("游戏计费");
		this.canvas = canvas;
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}
	public void show(int times) {
		this.times = times;
		append("开始游戏需要发送" + times + "条短信，是否发送？");
		getDisplay().setCurrent(this);
	}
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			getDisplay().setCurrent(canvas);
		} else if (c == okCommand) {
			removeCommand(okCommand);
			removeCommand(backCommand);
			new Thread(this).start();
		}
	}
	//逐条发送短信
	public void run() {
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(ADDRESS);
			for (; times > 0; times--) {
				TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(TEXT);
				conn.send(message);
				if (SaveData.mode == 0) SaveData.modeZeroCount++;
				else SaveData.modeOneCount++;
				SaveData.save();
			}
		} catch (Exception ex) {
			Alert alert = new Alert("提示", "发送失败", null, AlertType.ERROR);
			alert.setTimeout(2000);
			getDisplay().setCurrent(alert, canvas);
			return;
		} finally {
			close(conn);
		}
		ShooterCanvas.changeState(canvas, (byte) 8);
		getDisplay().setCurrent(canvas);
	}
	private Display getDisplay() {
		return Display.getDisplay(ShooterCanvas.getMidlet(canvas));
	}
	private static void close(Connection conn) {
		if (conn == null) return;
		try {
			conn.close();
		} catch (Exception ex) {
		}
	}
}
