/*
 * Converts between JSON text and plain JDK values. `write` walks a value recursively into one
 * StringBuilder. `parse` runs a recursive-descent Reader that advances a single shared position
 * through the text and rejects anything but whitespace after the value. The `str`, `integer`,
 * `map`, `list` and `strings` helpers read fields out of parsed maps, falling back to defaults or
 * empty containers for absent or mistyped entries.
 */
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tiny JSON writer and reader for the backend stand-in (JDK only, no org.json).
 * Objects are {@code Map<String,Object>} (kept in insertion order), arrays are {@code List<Object>},
 * numbers are {@code Long} or {@code Double}, plus String, Boolean and null.
 */
public final class Json {

	private Json() {
	}

	/** A new, ordered JSON object. */
	public static Map<String, Object> obj() {
		return new LinkedHashMap<>();
	}

	// ---------------------------------------------------------------- writer

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value.toString());
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof Iterable) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Iterable<Object>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}

	// ---------------------------------------------------------------- reader

	public static Object parse(String text) {
		Reader r = new Reader(text);
		r.skip();
		Object v = r.value();
		r.skip();
		if (r.pos < text.length()) {
			throw r.error("trailing text");
		}
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + pos);
		}

		void skip() {
			while (pos < s.length()) {
				char c = s.charAt(pos);
				if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\uFEFF') {
					pos++;
				} else {
					break;
				}
			}
		}

		Object value() {
			if (pos >= s.length()) {
				throw error("unexpected end");
			}
			char c = s.charAt(pos);
			switch (c) {
				case '{': return object();
				case '[': return array();
				case '"': return string();
				case 't': word("true"); return Boolean.TRUE;
				case 'f': word("false"); return Boolean.FALSE;
				case 'n': word("null"); return null;
				default: return number();
			}
		}

		void word(String w) {
			if (!s.startsWith(w, pos)) {
				throw error("bad literal");
			}
			pos += w.length();
		}

		Map<String, Object> object() {
			Map<String, Object> m = obj();
			pos++;
			skip();
			if (pos < s.length() && s.charAt(pos) == '}') {
				pos++;
				return m;
			}
			while (true) {
				skip();
				if (pos >= s.length() || s.charAt(pos) != '"') {
					throw error("key expected");
				}
				String k = string();
				skip();
				expect(':');
				skip();
				m.put(k, value());
				skip();
				if (pos < s.length() && s.charAt(pos) == ',') {
					pos++;
					continue;
				}
				expect('}');
				return m;
			}
		}

		List<Object> array() {
			List<Object> l = new ArrayList<>();
			pos++;
			skip();
			if (pos < s.length() && s.charAt(pos) == ']') {
				pos++;
				return l;
			}
			while (true) {
				skip();
				l.add(value());
				skip();
				if (pos < s.length() && s.charAt(pos) == ',') {
					pos++;
					continue;
				}
				expect(']');
				return l;
			}
		}

		void expect(char c) {
			if (pos >= s.length() || s.charAt(pos) != c) {
				throw error("'" + c + "' expected");
			}
			pos++;
		}

		String string() {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length()) {
					throw error("unterminated string");
				}
				char c = s.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(pos++);
				switch (e) {
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: sb.append(e);
				}
			}
		}

		Object number() {
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
				pos++;
			}
			String n = s.substring(start, pos);
			if (n.isEmpty()) {
				throw error("value expected");
			}
			if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
				return Long.parseLong(n);
			}
			return Double.parseDouble(n);
		}
	}

	// ---------------------------------------------------------------- helpers for read data

	/** The value of key as text ("" if absent or null); whole numbers lose their ".0". */
	public static String str(Map<String, Object> m, String key) {
		return str(m, key, "");
	}

	public static String str(Map<String, Object> m, String key, String dflt) {
		Object v = m == null ? null : m.get(key);
		if (v == null) {
			return dflt;
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return Long.toString(((Double) v).longValue());
		}
		return v.toString();
	}

	public static int integer(Map<String, Object> m, String key, int dflt) {
		String s = str(m, key, null);
		if (s == null || s.isEmpty()) {
			return dflt;
		}
		try {
			return (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Object m) {
		return m instanceof Map ? (Map<String, Object>) m : obj();
	}

	@SuppressWarnings("unchecked")
	public static List<Object> list(Object l) {
		return l instanceof List ? (List<Object>) l : new ArrayList<>();
	}

	/** A string-to-string copy of a JSON object. */
	public static Map<String, String> strings(Object m) {
		Map<String, String> out = new LinkedHashMap<>();
		Map<String, Object> src = map(m);
		for (Iterator<String> it = src.keySet().iterator(); it.hasNext();) {
			String k = it.next();
			out.put(k, str(src, k));
		}
		return out;
	}
}
