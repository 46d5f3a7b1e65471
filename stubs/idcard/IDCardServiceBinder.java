// Stand-in for the vendor ID-card service: a local binder whose MiFare Classic card (64 blocks of
// 16 bytes, key A per sector) lives in memory, for binding under Robolectric.
package idcard;

import android.os.IBinder;

import mifare.aidl.IMiFareCard;

public class IDCardServiceBinder extends IDCardServiceAidl.Stub {
    public final Cartao cartao = new Cartao();

    public IMiFareCard getMifareCard() {
        return cartao;
    }

    public static class Cartao extends IMiFareCard.Stub {
        public final byte[][] blocos = new byte[64][16];
        public final byte[] uid = {0x12, 0x34, 0x56, 0x78};
        private int setorAutenticado = -1;
        private volatile boolean noLeitor = true;

        public Cartao() {
            for (int s = 0; s < 16; s++) {
                for (int i = 0; i < 6; i++) {
                    blocos[s * 4 + 3][i] = (byte) 0xFF;
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Puts the card on the reader (it starts there). */
        public void aproximar() {
            noLeitor = true;
        }

        /** Takes the card away: rfCard then finds none. */
        public void afastar() {
            noLeitor = false;
        }

        public int rfCard(byte[] type, byte[] csn) {
            if (!noLeitor) {
                return -1;
            }
            type[0] = 0x08;
            System.arraycopy(uid, 0, csn, 0, Math.min(uid.length, csn.length));
            return 0;
        }

        public int rfAuthEntication(int block, byte[] key) {
            byte[] trailer = blocos[(block / 4) * 4 + 3];
            for (int i = 0; i < 6; i++) {
                if (key[i] != trailer[i]) {
                    setorAutenticado = -1;
                    return -1;
                }
            }
            setorAutenticado = block / 4;
            return 0;
        }

        private boolean permitido(int block) {
            return block >= 0 && block < 64 && block / 4 == setorAutenticado;
        }

        /**
         * Unlike a real MiFare Classic card, which reads key A back as zeros, reading a sector
         * trailer here returns the stored key bytes.
         */
        public int rfRead(int block, byte[] data) {
            if (!permitido(block)) {
                return -1;
            }
            System.arraycopy(blocos[block], 0, data, 0, Math.min(16, data.length));
            return 0;
        }

        public int rfWrite(int block, byte[] data) {
            if (!permitido(block) || block == 0) {
                return -1;
            }
            System.arraycopy(data, 0, blocos[block], 0, Math.min(16, data.length));
            return 0;
        }

        private int valor(int block) {
            byte[] b = blocos[block];
            return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        }

        /**
         * A real MiFare value block holds the value twice plain and once inverted, plus address
         * bytes; this stub writes and reads only bytes 0 to 3, unchecked.
         */
        public int rfInitVal(int block, int data) {
            if (!permitido(block) || block == 0) {
                return -1;
            }
            for (int i = 0; i < 4; i++) {
                blocos[block][i] = (byte) (data >> (8 * i));
            }
            return 0;
        }

        public int rfReadVal(int block, int[] data) {
            if (!permitido(block)) {
                return -1;
            }
            data[0] = valor(block);
            return 0;
        }

        public int rfIncrement(int block, int data) {
            return permitido(block) ? rfInitVal(block, valor(block) + data) : -1;
        }

        public int rfDecrement(int block, int data) {
            return permitido(block) ? rfInitVal(block, valor(block) - data) : -1;
        }

        public int rfhalt() {
            setorAutenticado = -1;
            return 0;
        }

        public int beep(int time) {
            return 0;
        }

        // A MiFare Classic card has no CPU, NAN, SB or EM data: these answer "not supported".
        public int getCPUCardState(byte[] command) {
            return -1;
        }

        public int readNAN(int nan, byte[] data, byte[] idStr, byte[] version) {
            return -1;
        }

        public int readSBInfo(byte[] data1, byte[] data2) {
            return -1;
        }

        public int getEMID(byte[] data, byte[] version) {
            return -1;
        }
    }
}
