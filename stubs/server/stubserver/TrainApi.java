package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the backend's action of the one-to-one tutoring sign-up (Addtrain).
 */
public class TrainApi {

	/** The running server's instance, for tests. */
	public static TrainApi current;

	private final Store store;
	/** Sign-ups: uid, username, mob. */
	public final List<JSONObject> trainings = new ArrayList<>();

	TrainApi(Store store) {
		this.store = store;
		current = this;
	}

	void install(StubServer s) {
		s.on("Addtrain", this::addTrain);
	}

	/** uid, username, mob. */
	private String addTrain(Request r) throws Exception {
		if (store.user(r.param("uid")) == null)
			return refuse(101, "请先登录");
		if (r.param("username") == null || r.param("mob") == null)
			return refuse(102, "请填写姓名和手机号");
		JSONObject t = new JSONObject().put("uid", r.param("uid")).put("username", r.param("username")).put("mob", r.param("mob"));
		trainings.add(t);
		return ok("报名成功");
	}

}
