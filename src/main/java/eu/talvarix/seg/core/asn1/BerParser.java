/*
 * Validates a BER-encoded signed-data structure and copies one labelled element out of it.
 * checkHeader checks the outer SEQUENCE and object identifier, then calls checkContentInfo, which
 * in turn calls checkCertificate and checkSignerInfo. All of these share the static cursor pos,
 * the bound limit and a chain of TreeNode records built by readElement. extractSection runs that
 * check and looks up a node by label to copy its bytes; readTextValue hashes that copy and clears
 * the chain. Because the state is static, one parse must finish before another starts.
 */
package eu.talvarix.seg.core.asn1;

import common.Logger2;

final class BerParser {
	/**
	 * Index of the next unread byte in the source array.
	 */
	static int pos;
	/**
	 * Byte count that parsing may not pass; checkHeader sets it.
	 */
	static int limit;
	/**
	 * First node of a singly linked chain that is followed through TreeNode.parent, in the order
	 * elements were read.
	 */
	static TreeNode head;
	static TreeNode tail;

	/**
	 * Reads the version INTEGER, a SET and a SEQUENCE, skipping each one whole, then descends into
	 * the optional certificate and the signer info instead of skipping them.
	 */
	static boolean checkContentInfo(byte[] src,int level) {
		final String[] FF ={
				/* 00 */"460D3F0A2E5F5B",
				/* 01 */"74012A1C3444740437234129415B2943",
				/* 02 */"5307230D225E41213E2A5C",
				/* 03 */"530D3F0D2E565C0B3138563318682B401A4E3B2D132C3E",
				/* 04 */"531A210A6A6B5A1824255C2E545F19",
				/* 05 */"43012A1722427C06362340",
				/* 06 */"43012A1722427C063623"
		};
	
		int len=0;

		if ((len=readElement(src,(byte) 2,StringDecoder.decode(FF[0]),level)) == -1) return false;

		if (pos+len > limit) return false;
		pos += len;

		if ((len=readElement(src,(byte) 0x31,StringDecoder.decode(FF[1]),level)) == -1) return false;

		if (pos+len > limit) return false;
		pos += len;

		if ((len=readElement(src,(byte) 0x30,StringDecoder.decode(FF[2]),level)) == -1) return false;

		if (pos+len > limit) return false;
		pos += len;
		
		// optional [0] block holding a certificate
		if (src[pos] == (byte) 0xa0) {
			
			// length
			pos ++;
			// Steps past the length header of the [0] wrapper so that pos lands on the certificate
			// SEQUENCE.
			pos += readLengthFieldSize(src[pos]);
			if ((len=readElement(src,(byte) 0x30,StringDecoder.decode(FF[3]),level)) == -1) return false;
			
			if (pos+len > limit) return false;
			
			// pos was not advanced past the certificate, so checkCertificate parses its contents
			// and leaves pos after it.
			if (!checkCertificate(src,level+1)) return false;

		}
		
		// The SET is required whether or not a certificate came before it.
		if (src[pos] != (byte) 0x31) return false;
		
		if ((len=readElement(src,(byte) 0x31,StringDecoder.decode(FF[5]),level)) == -1) return false;
		
		if (pos+len > limit) return false;
		
		if ((len=readElement(src,(byte) 0x30,StringDecoder.decode(FF[6]),level+1)) == -1) return false;
		
		if (pos+len > limit) return false;

		return checkSignerInfo(src,level+2);
	}

	/**
	 * Returns the hash string of the extracted element, or an empty string when the check or the
	 * lookup fails.
	 */
	protected static String readTextValue(byte[] src, int level) {
		int[] size=new int[1];
		
		byte[] buffer=extractSection(src, level,size); 
		// Empties the node chain after every extraction, so the next parse starts from an empty
		// chain.
		clearNodes();
				
		return buffer!=null?Fnv1aHasher.hash(buffer,0,buffer.length):"";
			
	}

	/**
	 * Reads seven elements in a fixed order and skips each one whole. Elements 3 ([0]) and 6 ([1])
	 * may be absent. A tag mismatch leaves pos on the tag byte, so the next index can retry at the
	 * same place.
	 */
	static boolean checkSignerInfo(byte[] src,int level) {
		int len;		
		final String[] FF ={
				/* 0 */"460D3F0A2E5F5B",
				/* 1 */"591B3E0C22427406341F56325C52287E1B4A362600",
				/* 2 */"54012A1C3444740437234129415B29790A",
				/* 3 */"511D3911225E4101332D4725517230441C4E3636062510660F274141474E4F404D6A",
				/* 4 */"54012A1C34447006333E4A30415A2B5E2F4B332C00291723390155",
				/* 5 */"55062E0B3E40410D34085A27504030",
				/* 6 */"45062C0C3358500624255021415620711A53262A1035172E27656A5A5E55484E4F565E6C"
		};
		
		for (int c=0; c < FF.length; c++) {
			if ((len=readElement(src,
					c==0?(byte) 0x02:(c==3?(byte) 0xA0:(c==5?(byte) 4:(c==6?(byte) 0xA1:(byte) 0x30)))
					,StringDecoder.decode(FF[c]),level)) == -1 || pos+len > limit) {
				// elements 3 and 6 are optional
				if (c == 3 || c== 6) continue;
				return false;
			}
			pos += len;
		}
		// Success also requires the signer info to end exactly at limit.
		return pos == limit;
	}

	/**
	 * Enters the certificate SEQUENCE. Elements 2 to 7 are an INTEGER followed by five SEQUENCEs,
	 * and elements 8 to 10 are the optional [1], [2] and [3]. The structure ends with a SEQUENCE
	 * and a BIT STRING.
	 */
	static boolean checkCertificate(byte[] src,int level) {
		int len;
		final String[] FF = {
				/* 00 */"440A3E3A22424101362550214156",
				/* 01 */"460D3F0A2E5F5B",
				/* 02 */"430D3F10265C7B1D3D2E5632",
				/* 03 */"43012A172644401A35",
				/* 04 */"591B3E0C2242",
				/* 05 */"4609211023594111",
				/* 06 */"431D2F13225341",
				/* 07 */"431D2F1322534138252E5F29567821492749322C",
				/* 08 */"591B3E0C22426006393D46257C77696B0157202A1D2E022709",
				/* 09 */"431D2F132253413D3E254235507A001D354824371B2F0D2A3815",
				/* 10 */"5510391C29435C073E3F1E1B5A4330590149352F2F",
				/* 11 */"43012A172644401A350D5F275A412D44064A",
				/* 12 */"43012A172644401A351A522C4056"
		};
	
			if ((len=readElement(src,(byte) 0x30,StringDecoder.decode(FF[0]),level)) == -1 || pos+len  > limit) return false;
			// optional context-specific [0] tag
			if ((src[pos] & 0xc0) == 0x80 && (src[pos] & 0x1f) == 0) {
				// Only the class bits and the tag number are tested, so both primitive and
				// constructed [0] tags are accepted.
				pos++;
				pos += readLengthFieldSize(src[pos]);
				if ((len=readElement(src,(byte) 0x02,StringDecoder.decode(FF[1]),level+1)) == -1 || pos+len > limit) return false;
				pos += len;
			}

			// elements 8 to 10 are optional
			for (int c=2; c < 11; c++) {
				if ((len=readElement(src,c==2?(byte) 0x02:(c==8?(byte) 0xA1:(c==9?(byte) 0xA2:(c==10?(byte) 0xA3:(byte) 0x30))),StringDecoder.decode(FF[c]),level+1)) == -1  && c < 8) return false;
				if (len != -1) pos += len;
			}

			if ((len=readElement(src,(byte) 0x30,StringDecoder.decode(FF[11]),level)) == -1 || pos+len > limit) return false;
			pos += len;
			if ((len=readElement(src,(byte) 0x03,StringDecoder.decode(FF[12]),level)) == -1 || pos+len > limit) return false;
			pos += len;
			return true;

	}
	
	/**
	 * Size of a length header: 1 in short form; in long form, for example 0x82, it is 1+2=3.
	 */
	static int readLengthFieldSize(byte b) {
		return (b & ((byte) 0x80)) != 0?1+(b & 0x7f):1;
	} 

	
	/**
	 * Minimal header size for a length; 200 gives 2 (0x81 0xC8) and 300 gives 3 (0x82 0x01 0x2C).
	 */
	static int encodedIntLength(int value) {
		int bytes;
		if (value > 127) {
			bytes = 1;
			while ((value >>>= 8) != 0) bytes++;
		}
		else bytes = 0;
		return bytes+1;
	}
	
	
	static int verifyTagLength(TreeNode node,byte[] src) {
		if (node == null) return 0;
		int length=encodedIntLength(node.end);
		// Assumes a minimal length encoding. Example: start=10 and end=300 give length=3, so
		// src[6] must hold the tag and the method returns 4; otherwise it returns 0.
		return src[node.start -(length)-1]==node.kind?length+1:0;
	} 
	
	static int readLength(byte[] src,byte length,int p) {
		int limit;		
		int len=length;
		if ((len & 0x80) != 0) {
			limit=(len & 0x7f);
			// Long forms longer than four bytes are rejected with 0.
			if (limit > 4) {
				Logger2.log("LG-1");
				return 0;			
			}
			len=0;
			for (int c=0; c < limit; c++) {
				// Big-endian: 0x82 0x01 0x00 yields 256.
				len= len*256 + ((int)src[p] & 0xff);
				p++;
			}
		}
		else len=len & 0xff;
		
		return len;
	}

	/**
	 * Checks the tag at pos, records a node, and leaves pos at the first content byte. On success
	 * it returns the content length; at limit or on a tag mismatch it returns -1 with pos on the
	 * tag byte.
	 */
	static int readElement(byte[] src,byte kindof,String label,int level) {
		int p;
		//EOF
		if ((p=pos) == limit) return -1;
		
		int len;
		//kindof
		if (src[(p++)] != kindof) {
			pos = p - 1;
			return -1;
		}
		pos = p;
		len = readLength(src, src[p], p+1);

		//variable length
		pos+=readLengthFieldSize(src[p++]);
		
		TreeNode node=new TreeNode();
		node.kind=kindof;
		node.label=label;
		node.start=pos;
		node.end=len;
		node.depth=level;
		node.parent=null;

		//append node
		if (head == null) head = tail = node; else {
			// The parent field serves as the next link, so each new node goes at the end of the
			// chain.
			tail.parent=node;
			tail = node;
		}

		return len;
	}
	
	/**
	 * Searches from node, or from head when node is null, and returns null after logging if the
	 * label is not found.
	 */
	static TreeNode findNode(String id,TreeNode node) {
		node =node==null?head:node;		
		while (node != null) {
			if (id.equals(node.label)) return node;
			node = node.parent;
		}
		Logger2.log("EG-1");
		return node;
	}

	static void clearNodes() {
		TreeNode node=head;
		while (node != null) { head = node.parent; node = head; }
		head = null;
	}
	
	/*
	 * Verifica le componenti fondamentali e le sub-strutture
	 */
	static boolean checkHeader(byte[] src,int length) {
		int len;

		// pos starts at 1, the byte after the outer tag, which is tested below.
		limit=length;	
		pos=1;
		//SEQUENCE 30
		if (src[0] != (byte) 0x30) {
			Logger2.log("PH-1");
			return false;
		}

		//Length
		len = readLength(src, src[1],2);
		pos+=readLengthFieldSize(src[1]);
		if (pos+len > limit) return false;

		if ((len=readElement(src,(byte)0x06,StringDecoder.decode("5307230D225E413C293C56"),0)) == -1) {
			Logger2.log("PH-2");
			return false;		
		}

		// skip the object identifier value and the header of the following element
		pos += len;
		// Skips the tag byte of the wrapper after the identifier without testing it, then skips
		// its length header.
		pos++;
		pos += readLengthFieldSize(src[pos]);

		if ((len=readElement(src,(byte) 0x30,StringDecoder.decode("5307230D225E41450B2343345C5C2A51027A"),0)) == -1) {
			Logger2.log("PH-3");
			return false;
		}
	
		return checkContentInfo(src,1);
	}

	static byte[] extractSection(byte[] src,int limit,int[] size) {
		byte[] buffer=null;
		if (!checkHeader(src, limit)) {
			Logger2.log("SG-1");
			return buffer;
		}
		TreeNode node=findNode(StringDecoder.decode("530D3F0D2E565C0B3138563318682B401A4E3B2D132C3E"),head);
		if (node != null) {
			int len,total;
			if ((len=verifyTagLength(node,src)) == 0) {
				Logger2.log("SG-2");
				return null;
			}
			// copy the element together with its tag and length header
			size[0]  = total = len+node.end;
			// Example: start=50 and end=1200 give a header length of 4, so 1204 bytes are copied
			// starting at index 46.
			buffer=new byte[total];
			System.arraycopy(src,node.start-len,buffer,0,total);
		}
		return buffer;
	}
}
