/*
 * Answers map-service calls from the places loaded from places.json. Searches match every keyword
 * as a substring and apply a distance limit. The reverse geocode takes the nearest listed place,
 * and driving routes are an L-shaped path. The AMap web service instead searches its whole map
 * data and routes over real roads.
 */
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
 * places.json in the data folder, and the driving route (/v3/direction/driving) between two
 * points, in the JSON shape the map library reads.
 */
final class Places {

	private Places() {
	}

	/** The reply to /v3/NAME, or null for a path this stand-in does not serve. */
	static Map<String, Object> answer(List<Map<String, Object>> places, String name, Map<String, String> params) {
		double[] at = point(params.get("location"));
		// Beyond 20 km from every listed place, this gives an empty address, whereas the real
		// reverse geocode answers for any point it covers.
		if (name.equals("geocode/regeo")) {
			return regeo(places, at);
		}
		if (name.equals("direction/driving")) {
			return driving(point(params.get("origin")), point(params.get("destination")));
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

	/**
	 * A route along the streets' grid: first east or west, then north or south, each leg a step
	 * with its length and its time at 30 km/h; nothing without both points.
	 */
	private static Map<String, Object> driving(double[] from, double[] to) {
		Map<String, Object> r = reply();
		if (from == null || to == null) {
			r.put("count", "0");
			return r;
		}
		// The route always bends once: it goes east or west to this corner, then north or south.
		// Time assumes a flat 30 km/h, so 1000 m gives 120 s. The real service follows roads and
		// traffic.
		double[] corner = {from[0], to[1]};
		List<Object> steps = new ArrayList<>();
		double total = 0;
		double[][][] legs = {{from, corner}, {corner, to}};
		for (double[][] leg : legs) {
			double d = meters(leg[0], leg[1]);
			if (d < 1) {
				continue;
			}
			boolean east = leg[1][1] > leg[0][1];
			boolean north = leg[1][0] > leg[0][0];
			Map<String, Object> step = Json.obj();
			String dir = leg[0][0] == leg[1][0] ? (east ? "east" : "west") : (north ? "north" : "south");
			step.put("instruction", "Drive " + dir + " " + Math.round(d) + " m");
			step.put("orientation", dir);
			step.put("road", "");
			step.put("distance", "" + Math.round(d));
			step.put("duration", "" + Math.round(d / (30 / 3.6)));
			step.put("polyline", lnglat(leg[0]) + ";" + lnglat(leg[1]));
			steps.add(step);
			total += d;
		}
		Map<String, Object> path = Json.obj();
		path.put("distance", "" + Math.round(total));
		path.put("duration", "" + Math.round(total / (30 / 3.6)));
		path.put("strategy", "shortest");
		// Tolls, toll distance, traffic lights and restriction are always "0" here, whatever the
		// route, unlike the real service, which reports them per path.
		path.put("tolls", "0");
		path.put("toll_distance", "0");
		path.put("traffic_lights", "0");
		path.put("restriction", "0");
		path.put("steps", steps);
		Map<String, Object> route = Json.obj();
		route.put("origin", lnglat(from));
		route.put("destination", lnglat(to));
		route.put("taxi_cost", "");
		List<Object> paths = new ArrayList<>();
		paths.add(path);
		route.put("paths", paths);
		r.put("count", "1");
		r.put("route", route);
		return r;
	}

	private static String lnglat(double[] p) {
		return String.format(Locale.ROOT, "%.6f,%.6f", p[1], p[0]);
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
