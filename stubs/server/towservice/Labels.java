// Labels of the stand-in towing web service (see TowService): the "trans" map entries and the
// error messages, in Romanian for "ro" and in English for any other language.
package towservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class Labels {

	/** Collects the labels of the keys a reply uses into its "trans" map. */
	static final class Tr {
		final boolean ro;
		final JSONObject trans = new JSONObject();

		Tr(boolean ro) {
			this.ro = ro;
		}

		String key(String k) throws JSONException {
			if (LABELS.containsKey(k)) trans.put(k, text(k, ro));
			return k;
		}

		JSONObject group(String k, JSONArray childs) throws JSONException {
			return new JSONObject().put("name", key(k)).put("childs", childs);
		}
	}

	static final Map<String, String[]> LABELS = new HashMap<>();

	static String text(String key, boolean ro) {
		String[] l = LABELS.get(key);
		return l == null ? key : l[ro ? 1 : 0];
	}

	private static void label(String key, String en, String ro) {
		LABELS.put(key, new String[] { en, ro });
	}

	static {
		label("problem_1", "Technical fault", "Defecțiune tehnică");
		label("problem_2", "Road accident", "Eveniment rutier");
		label("problem_3", "Flat tyre", "Pană de cauciuc");
		label("problem_4", "Flat battery", "Baterie descărcată");
		label("problem_5", "Towing", "Tractare");
		label("problem_6", "Out of fuel", "Lipsă combustibil");
		label("has_blocked_weels", "Blocked wheels", "Roți blocate");
		label("on_road", "On the roadway", "Pe carosabil");
		label("has_spare_weel", "Has a spare wheel", "Are roată de rezervă");
		label("one_flat_tire", "Only one flat tyre", "Un singur cauciuc dezumflat");
		label("services", "Services", "Servicii");
		label("car", "Vehicle", "Autovehicul");
		label("extras", "Extras", "Opțiuni suplimentare");
		label("extra_crane", "Crane", "Macara");
		label("extra_winch", "Winch", "Troliu");
		label("car_type", "Vehicle type", "Tip vehicul");
		label("plate", "Registration number", "Număr de înmatriculare");
		label("maker", "Maker", "Marcă");
		label("model", "Model", "Model");
		label("year", "Year", "An fabricație");
		label("car_motorcycle", "Motorcycle", "Motocicletă");
		label("car_car", "Car", "Autoturism");
		label("car_suv", "SUV", "SUV");
		label("car_van", "Van", "Dubă");
		label("yes", "Yes", "Da");
		label("no", "No", "Nu");
		label("err_route", "Unknown request.", "Cerere necunoscută.");
		label("err_auth", "Please log in again.", "Vă rugăm să vă autentificați din nou.");
		label("err_login", "Wrong e-mail or password.", "E-mail sau parolă greșită.");
		label("err_signup", "Enter a valid e-mail and a password of at least 6 characters.", "Introduceți un e-mail valid și o parolă de cel puțin 6 caractere.");
		label("err_email_taken", "This e-mail is already registered.", "Acest e-mail este deja înregistrat.");
		label("err_email_unknown", "No account uses this e-mail.", "Niciun cont nu folosește acest e-mail.");
		label("err_device", "The device ids are missing.", "Lipsesc datele dispozitivului.");
		label("err_position", "The position is not valid.", "Poziția nu este validă.");
		label("err_order", "Order not found.", "Comanda nu a fost găsită.");
		label("err_not_yours", "This order is not assigned to you.", "Această comandă nu vă este atribuită.");
		label("err_gone", "This request is no longer available.", "Această cerere nu mai este disponibilă.");
		label("err_truck", "Choose one of your tow trucks.", "Alegeți una dintre autoplatformele dumneavoastră.");
		label("err_state", "This step is not possible now.", "Acest pas nu este posibil acum.");
	}
}
