/*
 * Boolean config flags; Cfg.getBool looks each one up by its constant name.
 */
package util.cfg;

public enum ECfgProperty {
	PppPlayOnlyHu,
	DollaroPlayOnlyHu
}
