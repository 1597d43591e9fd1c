/*
 * Holds an id with two integer positions, one for a block and one for a cell within it, through
 * plain getters and setters.
 */
package nortavio.ExeApp.qc.data;

/**
 * @ClassName: CellPositionData
 * @Description: cell在block中的位置的对象
 */
public class CellPositionData {
	private String id;
	/**
	 * Unset int fields default to 0, so an unset position looks the same as position 0.
	 */
	private int blockPosition;
	private int cellPosition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getBlockPosition() {
		return blockPosition;
	}

	public void setBlockPosition(int blockPosition) {
		this.blockPosition = blockPosition;
	}

	public int getCellPosition() {
		return cellPosition;
	}

	public void setCellPosition(int cellPosition) {
		this.cellPosition = cellPosition;
	}

	@Override
	public String toString() {
		return "CellPositionData [id=" + id + "blockPosition=" + blockPosition
				+ ", cellPosition=" + cellPosition + "]";
	}

}
