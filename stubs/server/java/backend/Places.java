package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the map library's place service (restapi.amap.com, pointed at this machine by
 * stubs/server/hosts): the nearby search (/v3/place/around), the keyword search
 * (/v3/place/text) and the reverse geocode (/v3/geocode/regeo), answered from the few places of
 * places.json in the data folder, in the JSON shape the map library reads.
 */
final class Places {

	private Places() {
	}

	/** The reply to /v3/NAME, or null for a path this stand-in does not serve. */
	static Map<String, Object> answer(List<Map<String, Object>> places, String name, Map<String, String> params) {
		double[] at = point(params.get("location"));
		if (name.equals("geocode/regeo")) {
			return regeo(places, at);
		}
		if (!name.equals("place/around") && !name.equals("place/text")) {
			return null;
		}
		String[] words = params.getOrDefault("keywords", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		double radius = name.equals("place/around") ? number(params.get("radius"), 3000) : Double.MAX_VALUE;
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> p : places) {
			String text = (Json.str(p, "name") + " " + Json.str(p, "type") + " " + Json.str(p, "address")).toLowerCase(Locale.ROOT);
			boolean match = true;
			for (String w : words) {
				match &= text.contains(w);
			}
			double d = at == null ? 0 : meters(at, point(Json.str(p, "location")));
			if (match && d <= radius) {
				Map<String, Object> poi = Json.obj();
				poi.putAll(p);
				poi.put("id", "P" + places.indexOf(p));
				poi.put("distance", at == null ? "" : "" + Math.round(d));
				found.add(poi);
			}
		}
		if (at != null) {
			found.sort(Comparator.comparingDouble(p -> number((String) p.get("distance"), 0)));
		}
		int size = (int) number(params.get("offset"), 20);
		int page = (int) number(params.get("page"), 1);
		Map<String, Object> r = reply();
		r.put("count", "" + found.size());
		Map<String, Object> suggestion = Json.obj();
		suggestion.put("keywords", new ArrayList<>());
		suggestion.put("cities", new ArrayList<>());
		r.put("suggestion", suggestion);
		r.put("pois", new ArrayList<>(found.subList(Math.min(found.size(), (page - 1) * size),
				Math.min(found.size(), page * size))));
		return r;
	}

	/** The address of the nearest place, or its district when it is not within 200 m; nothing beyond 20 km. */
	private static Map<String, Object> regeo(List<Map<String, Object>> places, double[] at) {
		Map<String, Object> nearest = null;
		double best = 20000;
		for (Map<String, Object> p : places) {
			double d = at == null ? Double.MAX_VALUE : meters(at, point(Json.str(p, "location")));
			if (d <= best) {
				best = d;
				nearest = p;
			}
		}
		Map<String, Object> address = Json.obj();
		Map<String, Object> parts = Json.obj();
		String formatted = "";
		if (nearest != null) {
			formatted = Json.str(nearest, "cityname") + ", " + Json.str(nearest, "adname")
					+ (best <= 200 ? ", " + Json.str(nearest, "address") : "");
			parts.put("province", Json.str(nearest, "pname"));
			parts.put("city", Json.str(nearest, "cityname"));
			parts.put("district", Json.str(nearest, "adname"));
		}
		address.put("formatted_address", formatted);
		address.put("addressComponent", parts);
		Map<String, Object> r = reply();
		r.put("regeocode", address);
		return r;
	}

	private static Map<String, Object> reply() {
		Map<String, Object> r = Json.obj();
		r.put("status", "1");
		r.put("info", "OK");
		r.put("infocode", "10000");
		return r;
	}

	/** "lng,lat" as {lat, lng}, or null. */
	private static double[] point(String location) {
		String[] ll = location == null ? new String[0] : location.split(",");
		return ll.length == 2 ? new double[] {number(ll[1], 0), number(ll[0], 0)} : null;
	}

	private static double number(String s, double dflt) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** Great-circle distance in meters. */
	private static double meters(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
