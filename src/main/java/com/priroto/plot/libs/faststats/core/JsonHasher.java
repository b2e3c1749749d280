/*
 * Turns a Gson JsonObject into a 32-character hex digest. hashJson serializes the object with
 * toString and hands the text to hash128. hash128 encodes the text as UTF-8 and feeds it into two
 * 64-bit accumulators, h1 and h2. It first processes whole 16-byte blocks, whose words come from
 * readInt, and then the len & 15 trailing bytes in a fall-through switch. A final step folds the
 * byte length into both accumulators, cross-adds them and runs each through mix64, and hashJson
 * prints the two resulting longs as hex.
 */
package com.priroto.plot.libs.faststats.core;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import app.text3.Rc4StringTableBatch;

public final class JsonHasher {
        private static int seed = (int) System.nanoTime();

        // Hashes the JSON text to 128 bits and returns both halves as concatenated hex strings.
        public static String hashJson(JsonObject json) {
                int padA0 = 0x65cc6ddc ^ 0x65cc6ddc;
                int padA1 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(7)).length()
                                ^ 0x10;
                long padA2 = 0L;
                long padA3 = 0L;
                int padB0 = Integer.bitCount(-1) ^ 0x20;
                int padB1 = 0;
                long padB2 = 0L;
                long padB3 = 0L;
                // Hashes the compact text that Gson's toString produces, so the digest follows
                // that text's member order. A null json throws NullPointerException here, before
                // any hashing starts.
                long[] h = hash128(json.toString());
                // Integer.bitCount(-1) is 32, so this index is 32 ^ 0x20 = 0 and the next one is
                // 32 ^ 0x21 = 1. Each half is printed as unsigned hex padded to 16 digits, so the
                // result is always 32 characters and no two pairs of halves give the same text.
                String high = String.format("%016x", h[Integer.bitCount(-1) ^ 0x20]);
                String low = String.format("%016x", h[Integer.bitCount(-1) ^ 0x21]);
                // h[0] is printed first, so characters 0 to 15 hold the first long and 16 to 31
                // hold the second.
                return high + low;
        }

        /**
         * Returns an array of two longs for the UTF-8 bytes of s. The length 2 at the allocation
         * comes from 32 ^ 0x22, and the two indices filled are 0 and 1.
         */
        private static long[] hash128(String s) {
                int c0 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(1)).length() ^ 8;
                int c1 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(4)).length() ^ 1;
                long pad0 = 0L;
                long pad1 = 0L;
                int pad2 = Integer.bitCount(-1) ^ 0x20;
                int pad3 = 0xb577513f ^ 0xb577513f;
                long pad4 = 0L;
                long pad5 = 0L;
                // Hashing works on UTF-8 bytes, so len counts bytes and not chars: each non-ASCII
                // character adds two to four to it.
                byte[] data = s.getBytes(StandardCharsets.UTF_8);
                long h1 = 0L;
                long h2 = 0L;
                long C1 = -8663945395140668459L;
                long C2 = 5545529020109919103L;
                int len = data.length;
                // Counts whole 16-byte blocks. For a 37-byte input, nblocks is 2, the loop covers
                // bytes 0 to 31, and 37 & 15 = 5 bytes are left for the switch.
                int nblocks = len / 16;
                // The start value x ^ x is 0, so blocks run in order from the first. h1 and h2
                // carry over between iterations, so that order changes the result.
                for (int i = 0x50ab1798 ^ 0x50ab1798; i < nblocks; i++) {
                        // 0x6fee2750 ^ 0x6fee2740 is 16, so k1 is the little-endian word at i *
                        // 16.
                        int k1 = readInt(data, i * (0x6fee2750 ^ 0x6fee2740));
                        int e4 = 4;
                        int blockBase = i * (0x1c7e8d96 ^ 0x1c7e8d86);
                        // (a | b) + (a & b) equals a + b, so with blockBase = i * 16 this reads
                        // the word at i * 16 + 4.
                        int k2 = readInt(data, (blockBase | e4) + (blockBase & e4));
                        // 32 ^ 0x28 is 8, and (a | 8) * 2 - (a ^ 8) equals a + 8, so the next read
                        // is at i * 16 + 8.
                        int base8 = Integer.bitCount(-1) ^ 0x28;
                        int blockBase2 = i * 16;
                        // The third and fourth words, rotated by 16, are folded into k1 and k2, so
                        // every byte of the block reaches the hash state.
                        k1 ^= Integer.rotateLeft(readInt(data, (blockBase2 | base8) * 2 - (blockBase2 ^ base8)), 16);
                        // The same a + b identity with e5 = 12 reads the word at blockBase3 + 12.
                        // Here blockBase3 is i times a factor derived from a length returned by
                        // Rc4StringTableBatch.
                        int blockBase3 = i * (Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(6))
                                        .length() ^ 0x12);
                        int e5 = 12;
                        k2 ^= Integer.rotateLeft(readInt(data, (blockBase3 | e5) * 2 - (blockBase3 ^ e5)), 16);
                        // k1 is multiplied as an int, so the product wraps at 32 bits before it is
                        // rotated left by 31.
                        int rotated = Integer.rotateLeft(k1
                                        * (Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(1))
                                                        .length() ^ 0x114253d0), 31);
                        int r1 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(17)).length()
                                        ^ 0x9314b6d5;
                        int r1Mask = 1100981768;
                        int r1Add = 0x841f570f ^ 0xd0a5d5a6;
                        // (a | b) - (a & b) equals a ^ b, and the next line's (a | b) + (a & b)
                        // equals a + b. The int product with rotated is then widened to long by
                        // sign extension.
                        int r1Mixed = (r1 | r1Mask) - (r1 & r1Mask);
                        long k1Mixed = rotated * ((r1Mixed | r1Add) + (r1Mixed & r1Add));
                        // ~x + 1 is -x, so the value rotated is h1 + k1Mixed - 2 * (h1 & k1Mixed),
                        // which equals h1 ^ k1Mixed. That value is rotated by 27, h2 is added, and
                        // the sum is multiplied by 5, all with long wrap-around.
                        long h1Rotated = (Long.rotateLeft((h1 | k1Mixed) + (h1 & k1Mixed) + ~((h1 & k1Mixed) * 2L) + 1L, 27)
                                        + h2) * 5L;
                        long h1Add = 1390208809L;
                        // (a | b) * 2 - (a ^ b) equals a + b, so this step adds 1390208809 to
                        // h1Rotated.
                        h1 = (h1Rotated | h1Add) * 2L - (h1Rotated ^ h1Add);
                        int r2 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(10)).length()
                                        ^ 0x8423de39;
                        int r2Mask = 0x83c979a9 ^ 0xc8f74aec;
                        // By precedence, the inner multiply is an int product that is
                        // sign-extended before being xored into h2. Integer.rotateLeft uses only
                        // the low five bits of its distance, so 33 rotates by 1. The long rotation
                        // distance, 32 ^ 0x3f, is 31.
                        long h2Rotated = Long.rotateLeft(h2 ^ Integer.rotateLeft(k2
                                        * ((r2 | r2Mask) + (r2 & r2Mask) ^ (0x3197a3ac ^ 0xd9b02152)), 33)
                                        * (Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(15))
                                                        .length() ^ 0x114253d9),
                                        Integer.bitCount(-1) ^ 0x3f);
                        // By the a + b identity, h2 becomes (h2Rotated + h1) * 5 + 944331445. It
                        // uses the h1 already updated in this iteration, so the two updates can't
                        // be swapped.
                        h2 = ((h2Rotated | h1) * 2L - (h2Rotated ^ h1)) * 5L + 944331445L;
                }
                // tailK1 and tailK3 start at 0, while tailK2 and tailK4 start from
                // Rc4StringTableBatch lengths. Each case below folds one byte into one of these
                // four.
                int tailK1 = Integer.bitCount(-1) ^ 0x20;
                int tailK2 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(15)).length()
                                ^ 0xe;
                int tailK3 = 0x3354f400 ^ 0x3354f400;
                int tailK4 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(13)).length() ^ 0xa;
                int tailStart = nblocks
                                * (Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(12))
                                                .length() ^ 0x15);
                // 0xb8e95904 ^ 0xb8e9590b is 15, and (a | b) - (a ^ b) equals a & b, so the switch
                // selects len & 15. For len 37 that is 5. For any multiple of 16 it is 0, and
                // default leaves h1 and h2 as the loop left them.
                int tailMask = 0xb8e95904 ^ 0xb8e9590b;
                // remaining tail bytes, falling through from the highest one
                switch ((len | tailMask) - (len ^ tailMask)) {
                        // There is no break until case 1, so a tail of n bytes runs case n and
                        // every lower case. Cases 15 to 13 build tailK4, which is folded into h2 at
                        // case 13. Cases 12 to 9 build tailK3, folded into h1 at case 9. Cases 8 to 5
                        // build tailK2, folded into h2 at case 5. Cases 4 to 1 build tailK1, folded into
                        // h1 at case 1. A tail that starts inside a group still reaches that
                        // group's fold step.
                        case 15:
                                {
                                        int off = Rc4StringTableBatch
                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(10))
                                                        .length() ^ 5;
                                        byte b = data[(tailStart | off) + (tailStart & off)];
                                        // -463733937 + 463734192 is 255, and a + b - (a & b) - (a
                                        // ^ b) equals a & b. So the byte is taken as 0 to 255
                                        // before the shift, without the sign bits a negative byte
                                        // would bring.
                                        int mask = -463733937 + 463734192;
                                        int shifted = b + mask - (b & mask) - (b ^ mask)
                                                        << (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(19))
                                                                        .length() ^ 0x15);
                                        // (a | b) + ~((a | b) - (a ^ b)) + 1 reduces to (a | b) -
                                        // (a & b), which is a ^ b, so shifted is xored into
                                        // tailK4.
                                        tailK4 = (tailK4 | shifted) + ~((tailK4 | shifted) - (tailK4 ^ shifted)) + 1;
                                }
                        case 14:
                                {
                                        // 0x2f876b10 ^ 0x2f876b1d is 13, and either + both equals
                                        // tailStart + 13.
                                        int off = 0x2f876b10 ^ 0x2f876b1d;
                                        int both = tailStart & off;
                                        int either = tailStart | off;
                                        // 0xd0fe788 ^ 0xf2f01877 is -1, so the byte is
                                        // complemented, ored with ~255 and complemented again by
                                        // the xor with -1. The result is b & 255, shifted by 8.
                                        int shifted = ((data[(either | both) * 2 - (either ^ both)]
                                                        ^ (0xd0fe788 ^ 0xf2f01877) | ~255)
                                                        ^ (Integer.bitCount(-1) ^ 0xffffffdf)) << 8;
                                        tailK4 = tailK4 + shifted + ((tailK4 & shifted) * 2 ^ (Integer.bitCount(-1) ^ 0xffffffdf))
                                                        + (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(9))
                                                                        .length() ^ 2);
                                }
                        case 13:
                                {
                                        int off = 12;
                                        byte b = data[(tailStart | off) + (tailStart & off)];
                                        int maskA = Integer.bitCount(-1) ^ 0xc1294ea0;
                                        int maskB = Integer.bitCount(-1) ^ 0x3ed6b25f;
                                        // maskA + maskB wraps around to 255, and (b | mask) - (b ^
                                        // mask) is b & mask. So masked is the byte at tailStart +
                                        // 12, as a value from 0 to 255.
                                        int mask = (maskA | maskB) + (maskA & maskB);
                                        int masked = (b | mask) - (b ^ mask);
                                        // tailK4 ^ masked is multiplied as an int and rotated by
                                        // 33, which Integer.rotateLeft treats as 1. The int
                                        // product with the next factor is sign-extended before the
                                        // xor into h2.
                                        h2 ^= (long) (Integer.rotateLeft(((tailK4 | masked) - (tailK4 & masked)) * 658871167, 33)
                                                        * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(14))
                                                                        .length() ^ 0x114253df));
                                }
                        case 12:
                                {
                                        byte b = data[tailStart + 11];
                                        // maskA works out to 255 and maskB to ~255. b - 1 - 2b is
                                        // ~b, inverted + maskB - (inverted & maskB) is inverted |
                                        // maskB, and maskC is -1. The value shifted by 24 is
                                        // therefore the byte at tailStart + 11, as 0 to 255.
                                        int maskA = -1950404656 - (0xb1d7aba7 ^ 0x3a688576);
                                        int allOnes = -1;
                                        int maskB = maskA ^ (0xc0b3e4a4 ^ 0x3f4c1b5b);
                                        int inverted = b + allOnes - (b & allOnes) * 2;
                                        int maskC = 0x7155123e ^ 0x8eaaedc1;
                                        int partial = inverted + maskB - (inverted & maskB);
                                        int shifted = (partial | maskC) - (partial & maskC) << 24;
                                        // (a | b) - (a & b) equals a ^ b, so this xors the shifted
                                        // byte into tailK3.
                                        tailK3 = (tailK3 | shifted) - (tailK3 & shifted);
                                }
                        case 11:
                                {
                                        // 32 ^ 0x2a is 10. sum equals tailStart | 10, and sum +
                                        // both equals tailStart + 10.
                                        int off = Integer.bitCount(-1) ^ 0x2a;
                                        int both = tailStart & off;
                                        int sum = (tailStart ^ off) + (tailStart & off);
                                        byte b = data[(sum | both) + (sum & both)];
                                        int maskA = Rc4StringTableBatch
                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(16))
                                                        .length() ^ 0x9b17ce35;
                                        int maskB = -1692938555;
                                        // Both xors with -1 are complements, so the shifted value
                                        // is b & (maskA ^ maskB), moved up by 32 ^ 0x30 = 16 bits.
                                        tailK3 ^= ~(b ^ (Integer.bitCount(-1) ^ 0xffffffdf)
                                                        | maskA + maskB - (maskA & maskB) * 2 ^ (Integer.bitCount(-1) ^ 0xffffffdf))
                                                        << (Integer.bitCount(-1) ^ 0x30);
                                }
                        case 10:
                                {
                                        int off = 9;
                                        byte b = data[(tailStart | off) + (tailStart & off)];
                                        // mask works out to 255 and the shift to 0x4d ^ 0x45 = 8,
                                        // so the byte at tailStart + 9 lands in bits 8 to 15.
                                        int mask = (Integer.bitCount(-1) ^ 0x10ed7706) - 283997735;
                                        int shifted = (b | mask) - (b ^ mask) << (0x36d6114d ^ 0x36d61145);
                                        // (a | b) + (a & b) - 2 * (a & b) equals a ^ b, so the
                                        // byte is xored into tailK3.
                                        tailK3 = (tailK3 | shifted) + (tailK3 & shifted) - (tailK3 & shifted) * 2;
                                }
                        case 9:
                                {
                                        int off = Integer.bitCount(-1) ^ 0x28;
                                        // (x ^ 8) + (x & 8) + ((x | 8) - (x ^ 8)) equals x + 8.
                                        // With off = 32 ^ 0x28 = 8, this reads tailStart + 8.
                                        byte b = data[(tailStart ^ off) + (tailStart & off) + ((tailStart | off) - (tailStart ^ off))];
                                        int mask = 255;
                                        int allOnes = -1;
                                        // notMask is ~255 and inverted is -1 - b, which is ~b. So
                                        // masked = ~(~b | ~255) is the byte at tailStart + 8, as 0
                                        // to 255.
                                        int notMask = mask ^ (Integer.bitCount(-1) ^ 0xffffffdf);
                                        int inverted = (b | allOnes) - (b & allOnes);
                                        int masked = ~((inverted ^ notMask) + (inverted & notMask));
                                        // (a | b) * 2 - (a ^ b) equals a + b, so combined is
                                        // tailK3 + masked. The (a | b) - (a ^ b) that follows is
                                        // tailK3 & masked. The rotated int product is
                                        // sign-extended before the xor into h1.
                                        int combined = (tailK3 | masked) * (Integer.bitCount(-1) ^ 0x22) - (tailK3 ^ masked);
                                        h1 ^= (long) (Integer.rotateLeft((combined + ~(((tailK3 | masked) - (tailK3 ^ masked))
                                                        * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(6))
                                                                        .length() ^ 7))
                                                        + (Integer.bitCount(-1) ^ 0x21)) * 289559509, 31)
                                                        * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(2))
                                                                        .length() ^ 0x2745936f));
                                }
                        case 8:
                                {
                                        int off = Rc4StringTableBatch
                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(13))
                                                        .length() ^ 0xa;
                                        // The byte is masked to 8 bits and shifted by 32 ^ 0x38 =
                                        // 24.
                                        int shifted = (data[(tailStart | off) + (tailStart & off)] & 0xff)
                                                        << (Integer.bitCount(-1) ^ 0x38);
                                        tailK2 = tailK2 + shifted
                                                        - (tailK2 & shifted) * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(8))
                                                                        .length() ^ 3);
                                }
                        case 7:
                                {
                                        int off = Integer.bitCount(-1) ^ 0x26;
                                        // 32 ^ 0x26 is 6, and (~t | ~off) ^ -1 is t & off, so the
                                        // index is tailStart + 6 - (t & off) + (t & off), which is
                                        // tailStart + 6.
                                        byte b = data[tailStart + off - (tailStart & off)
                                                        + ((tailStart ^ (Integer.bitCount(-1) ^ 0xffffffdf) | ~off)
                                                                        ^ (Integer.bitCount(-1) ^ 0xffffffdf))];
                                        // mask sums to 255, and the a & b identity used in case 15
                                        // gives (b & 255) << 16.
                                        int mask = -1929912082 + (Integer.bitCount(-1) ^ 0x73082031);
                                        int shifted = b + mask - (b & mask) - (b ^ mask) << 16;
                                        tailK2 = tailK2 + shifted + ~(((~tailK2
                                                        | shifted ^ (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(3))
                                                                        .length() ^ 0xfffffffe))
                                                        ^ (Integer.bitCount(-1) ^ 0xffffffdf))
                                                        * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(11))
                                                                        .length() ^ 0))
                                                        + (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(2))
                                                                        .length() ^ 4);
                                }
                        case 6:
                                {
                                        int off = Rc4StringTableBatch
                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(3))
                                                        .length() ^ 0xc;
                                        // both is tailStart & off, and either + both equals
                                        // tailStart + off.
                                        int both = (tailStart | off) - (tailStart ^ off);
                                        int either = tailStart | off;
                                        // 32 ^ 0xdf is 0xff, so ~(~b | ~0xff) is b & 255, shifted
                                        // by 8.
                                        int shifted = ~(~data[(either | both) + (either & both)]
                                                        | ~(Integer.bitCount(-1) ^ 0xdf))
                                                        << (Integer.bitCount(-1) ^ 0x28);
                                        // 0xa9f63de0 ^ 0x5609c21f is -1, so the sum is (a + b) - 2
                                        // * (a & b), which is a ^ b: shifted is xored into tailK2.
                                        tailK2 = (tailK2 | shifted) + (tailK2 & shifted)
                                                        + ((tailK2 & shifted) * 2 ^ (0xa9f63de0 ^ 0x5609c21f)) + 1;
                                }
                        case 5:
                                {
                                        int off = 4;
                                        byte b = data[(tailStart | off)
                                                        * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(17))
                                                                        .length() ^ 0x12)
                                                        - (tailStart ^ off)];
                                        int mask = 255;
                                        int allOnes = -1;
                                        // 32 ^ 0x22 is 2, so inverted is b - 1 - 2b, which is ~b.
                                        // masked is then ~(~b | notMask).
                                        int inverted = b + allOnes - (b & allOnes) * (Integer.bitCount(-1) ^ 0x22);
                                        int notMask = mask ^ (Rc4StringTableBatch
                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(4))
                                                        .length() ^ 0xfffffffc);
                                        int masked = ~((inverted ^ notMask) + (inverted & notMask));
                                        // The int product is rotated by 33, which is one bit for
                                        // an int, and then multiplied by a second int constant
                                        // before widening.
                                        long k2Mixed = Integer.rotateLeft(((tailK2 | masked) - (tailK2 & masked))
                                                        * (0x11df40c7 ^ 0x369ad3b8), 33)
                                                        * ((0x3ec06c2a ^ 0x2cadf073) - 19613828);
                                        // a + b - (a & b) * 2 equals a ^ b, so this is h2 ^=
                                        // k2Mixed. The int result of the multiplication is
                                        // sign-extended to long first.
                                        h2 = h2 + k2Mixed - (h2 & k2Mixed) * 2L;
                                }
                        case 4:
                                {
                                        byte b = data[tailStart + 3];
                                        int mask = Rc4StringTableBatch
                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(18))
                                                        .length() ^ 0xf6;
                                        // (b | mask) - (b ^ mask) is b & mask. Subtraction binds
                                        // tighter than the shift, so the whole difference moves up
                                        // 24 bits.
                                        int shifted = (b | mask) - (b ^ mask) << 24;
                                        // (a | b) - (a & b) equals a ^ b, so the byte shifted by
                                        // 24 is xored into tailK1.
                                        tailK1 = (tailK1 | shifted) - (tailK1 & shifted);
                                }
                        case 3:
                                {
                                        int off = 2;
                                        int both = tailStart & off;
                                        int either = tailStart | off;
                                        // either + both equals tailStart + 2.
                                        byte b = data[(either | both) * 2 - (either ^ both)];
                                        int mask = 255;
                                        // Addition binds tighter than the outer xor, whose
                                        // constant is -1. For b from 0 to 127, ~(b | 255) is -256
                                        // and b ^ 255 is 255 - b, so the sum is -1 - b and its
                                        // complement is b. For a negative byte with low bits u,
                                        // the sum is -1 - u, giving u. Either way, b & 255 is
                                        // shifted by 16.
                                        int shifted = (((b | mask) ^ (Integer.bitCount(-1) ^ 0xffffffdf))
                                                        + (b + mask - (b & mask) * (0x2a3eb994 ^ 0x2a3eb996))
                                                        ^ (0xaeaf1382 ^ 0x5150ec7d))
                                                        << (0xa7600938 ^ 0xa7600928);
                                        tailK1 = tailK1 + shifted
                                                        - (tailK1 & shifted) * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptXorChars(7))
                                                                        .length() ^ 1);
                                }
                        case 2:
                                {
                                        // Reads the byte at tailStart + 1 (32 ^ 0x21 is 1), keeps
                                        // its low 8 bits and shifts them by 8.
                                        int shifted = ~(~data[tailStart + (Integer.bitCount(-1) ^ 0x21)] | ~255) << 8;
                                        // ~a | (b ^ -1) is ~(a & b), and ~~ cancels. The sum is (a
                                        // ^ b) + (a & b) - (a & b) - 1 + 1, which is tailK1 ^
                                        // shifted.
                                        tailK1 = (tailK1 ^ shifted) + (tailK1 & shifted)
                                                        + ~~(~tailK1 | shifted ^ (Integer.bitCount(-1) ^ 0xffffffdf))
                                                        + (0x610503a1 ^ 0x610503a0);
                                }
                        case 1:
                                {
                                        byte b = data[tailStart];
                                        // mask is 255, and (b | m) - ((b | m) - (b & m)) leaves b
                                        // & 255.
                                        int mask = 0x6bce467e ^ 0x6bce4681;
                                        int masked = (b | mask) - ((b | mask) - (b & mask));
                                        int rotated = Integer.rotateLeft(((tailK1 | masked) - (tailK1 & masked))
                                                        * (Rc4StringTableBatch
                                                                        .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(9))
                                                                        .length() ^ 0x114253d8), 31);
                                        int multA = 0x8101d5c4 ^ 0xdf78e9b;
                                        int multB = -1571792362;
                                        // The multiplier folds to the single int 0x2745937f.
                                        // rotated is multiplied as an int, and the product is
                                        // sign-extended to long.
                                        long k1Mixed = rotated
                                                        * ((multB | multA) - (multB & multA) + (Integer.bitCount(-1) ^ 0xf89f9216));
                                        // (h1 | k) + (h1 & k) - 2 * (h1 & k) is h1 ^ k1Mixed. This
                                        // break ends the fall-through, so default runs only when
                                        // len & 15 is 0.
                                        h1 = (h1 | k1Mixed) + (h1 & k1Mixed) - ((h1 | k1Mixed) - (h1 ^ k1Mixed)) * 2L;
                                        break;
                                }
                        default:
                                break;
                }
                long len64 = len;
                // ~(~(h1 | len) + (h1 & len)) simplifies to h1 ^ len64, and h2Mixed is h2 ^ len64.
                // Inputs that leave the same h1 and h2 but differ in length still end up with
                // different hashes.
                long h1Mixed = ~(~(h1 | len64) + (h1 & len64));
                long h2Mixed = (h2 | len64) - (h2 & len64);
                // (a ^ b) + 2 * (a & b) equals a + b, so sum = h1Mixed + h2Mixed and h2Sum =
                // h2Mixed + sum, both wrapping mod 2^64.
                long sum = (h1Mixed ^ h2Mixed) + (h1Mixed & h2Mixed) + ((h1Mixed | h2Mixed) - (h1Mixed ^ h2Mixed));
                long h2Sum = (h2Mixed | sum) * 2L - (h2Mixed ^ sum);
                long mixedA = mix64(sum);
                long mixedB = mix64(h2Sum);
                // first is mixedA + mixedB. common is mixedB & first and total is mixedB | first,
                // and their sum equals mixedB + first. So second adds the finished first half to
                // mixedB.
                long first = (mixedA | mixedB) + (mixedA & mixedB);
                long common = ~(~mixedB | ~first);
                long total = (mixedB ^ first) + (mixedB & first);
                long second = (total | common) + (total & common);
                long[] result = new long[Integer.bitCount(-1) ^ 0x22];
                result[0] = first;
                result[0x36566da0 ^ 0x36566da1] = second;
                return result;
        }

        // 64-bit finalizer: xor-shift and multiply rounds.
        private static long mix64(long h) {
                int pad0 = 0;
                int pad1 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(18)).length()
                                ^ 3;
                long pad2 = 0L;
                long pad3 = 0L;
                int pad4 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(5)).length()
                                ^ 0xe;
                int pad5 = 0x624f6357 ^ 0x624f6357;
                long pad6 = 0L;
                long pad7 = 0L;
                // h + s - 2 * (h & s) equals h ^ s. Each round xors in the value shifted right by
                // 33 without sign, then multiplies with wrap-around.
                long shiftedDown = h >>> 33;
                long mixed = (h + shiftedDown - (h & shiftedDown) * 2L) * -49064778989728563L;
                long shiftedDown2 = mixed >>> 33;
                // (a | b) - (a & b) is again a ^ b before the second multiply.
                long mixed2 = ((mixed | shiftedDown2) - (mixed & shiftedDown2)) * -4265267296055464877L;
                // >>> binds tighter than ^, so this returns mixed2 ^ (mixed2 >>> 33).
                return mixed2 ^ mixed2 >>> 33;
        }

        // Reads four bytes starting at idx as a little-endian int.
        private static int readInt(byte[] data, int idx) {
                int c0 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(5)).length()
                                ^ 7;
                int c1 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(16)).length()
                                ^ 0xf;
                long pad0 = 0L;
                long pad1 = 0L;
                int pad2 = 0;
                int pad3 = 0;
                long pad4 = 0L;
                long pad5 = 0L;
                // idx + 3 must lie inside data, or a read throws ArrayIndexOutOfBoundsException.
                byte b0 = data[idx];
                int a0 = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(14)).length()
                                ^ 0x36c970b2;
                int a1 = -919171001;
                int lowMask = (a0 | a1) + (a0 & a1);
                int one = 0xde311919 ^ 0xde311918;
                // Subtraction and << both bind tighter than |, so low is (b0 & lowMask) | ((second
                // byte & its mask) << 8).
                int low = (b0 | lowMask) - (b0 ^ lowMask) | (data[((idx ^ one) + (idx & one)) * 2
                                - (idx + one - (idx & one) * (Rc4StringTableBatch
                                                .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(0)).length() ^ 0xb))]
                                & (Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(0))
                                                .length() ^ 0xf5)) << 8;
                int two = 2;
                int scaled = (idx | two) * (Rc4StringTableBatch
                                .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(8)).length() ^ 9);
                byte b2 = data[scaled - (idx + two - (idx & two) * (Integer.bitCount(-1) ^ 0x22))];
                int maskA = Integer.bitCount(-1) ^ 0xa42b06ac;
                int maskB = Rc4StringTableBatch.toStringAndWipe(Rc4StringTableBatch.decryptXorChars(12)).length()
                                ^ 0x5bd4fa7a;
                // 0xc9c7379f ^ 0xc9c7379d is 2, and (a | b) * 2 - (a ^ b) is a + b, so thirdMask =
                // maskA + maskB.
                int thirdMask = (maskA | maskB) * (0xc9c7379f ^ 0xc9c7379d) - (maskA ^ maskB);
                int allOnes = -1;
                int invertedThird = b2 + allOnes - (b2 & allOnes) * (Rc4StringTableBatch
                                .toStringAndWipe(Rc4StringTableBatch.decryptRc4Chars(11)).length() ^ 5) | ~thirdMask;
                // (x | -1) - (x & -1) is -1 - x, the complement of invertedThird, taken before the
                // shift by 16.
                int third = (invertedThird | allOnes) - (invertedThird & allOnes) << 16;
                int common = (low | third) - (low ^ third);
                int diff = low ^ third;
                int three = 0x69009f5e ^ 0x69009f5d;
                // sum is idx | 3, and sum + both is idx + 3. Since 32 ^ 0xdf is 255 and 32 ^ 0x38
                // is 24, fourth holds the byte at idx + 3 in the top 8 bits.
                int both = idx & three;
                int sum = idx + three - (idx & three);
                int fourth = (data[(sum | both) * (Integer.bitCount(-1) ^ 0x22) - (sum ^ both)]
                                & (Integer.bitCount(-1) ^ 0xdf)) << (Integer.bitCount(-1) ^ 0x38);
                // diff + common equals low | third. The return then adds and removes lowThree &
                // fourth, which leaves lowThree | fourth.
                int lowThree = (diff | common) + (diff & common);
                return (lowThree | fourth) + (lowThree & fourth) - (lowThree & fourth);
        }

}
