package clark.fa;

public class PreProcess {

	public static String ppcs(String str) throws Exception {
		StringBuffer sb = new StringBuffer(str.trim());
		StringBuffer sbResult = new StringBuffer();

		while (sb.length() > 0) {
			char ch = sb.charAt(0);
			sb.deleteCharAt(0);
			if (ch == '"') {
				sbResult.append(ch);
				processString(sb, sbResult);
			} else if (ch == '<') {
				boolean symbolExists = false;
				int closed = 0;
				StringBuffer sbExp = new StringBuffer("");
				int level = 1;
				while (closed == 0 && sb.length() > 0) {
					char tok = sb.charAt(0);
					sb.deleteCharAt(0);
					if (tok == '^') {
						if (sb.length() == 0) {
							throw new Exception( "\"^\" without symbol after it.");
						}
						char next = sb.charAt(0);
						sb.deleteCharAt(0);
						if (next == '%' || next == '#' || next == '@' || next == '&' || next == '\"'	|| next == '^') {
							sbExp.append(tok);
							sbExp.append(next);
						} else {
							throw new Exception("\"^\" with improper symbol '"  + next + "' after it.");
						}
					}

					else if (tok == '\"') {
						symbolExists = true;
						sbExp.append(tok);
						processString(sb, sbExp);
						continue;
					}

					else if (tok == '<') {
						level++;
						symbolExists = true;
						sbExp.append(tok);
					}

					else if (tok == '>' && --level == 0) {
						closed = 1;
					}

					else {
						if (tok == ',') {
							symbolExists = true;
						}
						if (tok == '$') {
							symbolExists = true;
						}
						if (tok == '|') {
							symbolExists = true;
						}
						if (tok == '?') {
							symbolExists = true;
						}
						if (tok == '*') {
							symbolExists = true;
						}
						if (tok == '+') {
							symbolExists = true;
						}
						sbExp.append(tok);
					}
				}
				if (closed == 0) {
					throw new Exception("\"<\" opened but not closed!");
				}
				if (symbolExists) {
					// expand the symbol, wrapped in '\u0007' markers
					sbResult.append("(");
					sbResult.append(String.valueOf('\u0007'));
					sbResult.append(",");
					sbResult.append("(");
					sbResult.append(sbExp);
					sbResult.append(")");
					sbResult.append(",");
					sbResult.append(String.valueOf('\u0007'));
					sbResult.append(")");
				} else {
					sbResult.append("<");
					sbResult.append(sbExp);
					sbResult.append(">");
				}
			} else {
				if (ch == '_') {
					throw new Exception("Symbol " +ch+ " is not allowed to define category name");
				}
				sbResult.append(ch);
			}
		}

		return sbResult.toString();
	}

	public static String ppcsSimple(String str) throws Exception {
		StringBuffer sb = new StringBuffer(str.trim());
		StringBuffer sbResult = new StringBuffer();

		while (sb.length() > 0) {
			char ch = sb.charAt(0);
			sb.deleteCharAt(0);
			if (ch == '"') {
				sbResult.append(ch);
				processString(sb, sbResult);
			} else {
				if (ch == '_') {
					throw new Exception("Symbol " +ch+ " is not allowed to define category name");
				}
				sbResult.append(ch);
			}
		}

		return sbResult.toString();
	}

	public static void processString(StringBuffer sb, StringBuffer sbResult)
			throws Exception {

		boolean closed = false;
		while (!closed && sb.length() > 0) {
			char tok = sb.charAt(0);
			sb.deleteCharAt(0);
			if (tok == '^') {
				if (sb.length() == 0) {
					throw new Exception("\"^\" without symbol after it.");
				}
				char next = sb.charAt(0);
				sb.deleteCharAt(0);
				if ((next == '%')||(next == '#')||(next == '@')||(next == '&')||(next == '"')||(next == '^')) {
					sbResult.append(tok);
					sbResult.append(next);
				} else {
					throw new Exception("\"^\" with improper symbol '" + next  + "' after it.");
				}
			} else {
				if (tok == '\"') {
					closed = true;
				}
				sbResult.append(tok);
			}
		}

		if (!closed) {
			throw new Exception("Quotation not closed or symbol ^ is not escaped with \"^\".");
		}

	}
}
