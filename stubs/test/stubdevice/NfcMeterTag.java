// Stands in for the NFC memory of a meter (an ISO 15693 tag, which Android reaches through NfcV). The tag is not
// rebuilt: this Robolectric shadow of NfcV (use @Config(shadows = NfcMeterTag.class)) answers transceive from the
// memory it is given, 4-byte blocks from address 0, as the NFC service would pass on the tag's answers.
// Read multiple blocks (flags, 0x23, block address low and high byte, block count - 1) is answered with 0x00 and
// the blocks; blocks past the given memory read as zero. Any other command is answered "not supported" (0x01 0x01).
package stubdevice;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(NfcV.class)
public class NfcMeterTag {
    private byte[] memory = new byte[0];

    /** A tag with this id holding this memory. */
    public static NfcV nfcV(byte[] id, byte[] memory) {
        Tag tag = Tag.createMockTag(id, new int[] {TagTechnology.NFC_V}, new Bundle[] {new Bundle()}, 0);
        NfcV nfcV = NfcV.get(tag);
        ((NfcMeterTag) Shadow.extract(nfcV)).memory = memory;
        return nfcV;
    }

    @Implementation
    protected byte[] transceive(byte[] command) {
        if (command.length < 5 || command[1] != 0x23) return new byte[] {0x01, 0x01};
        int block = (command[2] & 0xFF) | (command[3] & 0xFF) << 8;
        byte[] answer = new byte[1 + ((command[4] & 0xFF) + 1) * 4];
        for (int i = 1; i < answer.length; i++) {
            int at = block * 4 + i - 1;
            if (at < memory.length) answer[i] = memory[at];
        }
        return answer;
    }
}
