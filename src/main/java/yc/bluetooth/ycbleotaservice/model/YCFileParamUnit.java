/*
 * Builds one parameter unit of a flash file: a payload with a start offset and size, framed by a
 * six-byte header. Payloads come from a FlashBTDataUnit or from the setValue overloads, which set
 * the type and payload; getFileParamUnitValueArray then emits the framed bytes. The fields are
 * inherited from YCFileParamSettingModel.
 */
package yc.bluetooth.ycbleotaservice.model;

public class YCFileParamUnit extends YCFileParamSettingModel {
	public static final int TYPE_INT = 0; public static final int TYPE_STRING = 1; public static final int TYPE_LONG = 2; public static final int TYPE_DOUBLE = 3; public static final int TYPE_BOOLEAN = 4; public static final int TYPE_BYTE_ARRAY = 5;
	public YCFileParamUnit(FlashBTDataUnit file) {
		// The address and length are cast to int, so values above the int range lose their high
		// bits.
		startOffset = (int) file.getMemoryStartAddr();
		size = (int) file.getDataLength();
		value = file.getData();
	}

	public YCFileParamUnit(){}

	@Override
	public void setValue(byte[] value) {
		type = TYPE_BYTE_ARRAY;
		this.value = value;
		size = this.value.length;
	}

	/**
	 * Keeps the current size and writes value little-endian into that many bytes; with size 2 and
	 * value 0x1234 the bytes are {0x34, 0x12}, so size must be set before calling.
	 */
	public void setValue(long value) {
		type = 2;
		this.value = new byte[size];
		int temp = 0;
		for (int i = 0; i < size; i++) {
			this.value[i] = (byte) (value >> temp);
			temp += 8;
		}
	}

	public void setValue(String value) {
		type = TYPE_STRING;
		// getBytes uses the platform default charset, and size follows the encoded length rather
		// than the character count.
		this.value = value.getBytes();
		size = this.value.length;
	}

	public int getUnitLength() {
		// Two marker bytes, two size bytes and two offset bytes come before the payload.
		return 2 + 2 + 2 + size;
	}

	public byte[] getFileParamUnitValueArray() {
		byte[] array = new byte[getUnitLength()];
		array[0] = (byte) 0xAA;
		array[1] = (byte) 0x55;
		// Size and offset go out as 16-bit little-endian; size 300 becomes 0x2C, 0x01, and bits
		// above 16 are dropped.
		array[2] = (byte) (size & 0xFF);
		array[3] = (byte) ((size >> 8) & 0xFF);
		array[4] = (byte) (startOffset & 0xFF);
		array[5] = (byte) ((startOffset >> 8) & 0xFF);
		// Copies exactly size bytes, so value must hold at least that many or arraycopy throws.
		System.arraycopy(value, 0, array, 6, size);
		return array;
	}
}
