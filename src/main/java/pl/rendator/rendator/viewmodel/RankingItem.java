package pl.rendator.rendator.viewmodel;

/**
 * One row of an operator ranking list: rank label, highlight flag, operator name and the three
 * formatted column values.
 */
public class RankingItem {
	public final String label;
	public final boolean flag;
	public final String name;
	public final String value1;
	public final String value2;
	public final String value3;

	public RankingItem(String label, boolean flag, String name, String value1, String value2, String value3) {
		this.label = label;
		this.flag = flag;
		this.name = name;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}
}
