package util.cfg;

import java.util.Properties;

public class Cfg {
	private Properties props;
	
	public Cfg(Properties props) {
		this.props = props;
	}
	
	// The property of the same name as p; false when it is absent.
	public boolean getBool(ECfgProperty p) {
		// parseBoolean gives true only for "true", in any case. An absent property is null and
		// reads false.
		return Boolean.parseBoolean(props.getProperty(p.name()));
	}
}
