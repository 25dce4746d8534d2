// Package p2p is a stand-in for the outside libraries that moin's node is built on: CIDs and peer
// ids, libp2p-style keys, a folder datastore, a UnixFS-style file and folder DAG, a libp2p-style
// host over TCP and IPNS-style name records. It is small and does the real work, but it speaks
// only to itself: its formats are not those of the real libraries.
package p2p

import (
	"bytes"
	"crypto/ed25519"
	"crypto/sha256"
	"encoding/json"
	"errors"
	"fmt"
	"math/big"
	"strings"
)

const alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

var (
	cidPrefix = []byte{0x12, 0x20}                       // sha2-256 multihash, 32 bytes
	pubPrefix = []byte{0x08, 0x01, 0x12, 0x20}           // protobuf PublicKey{Type: Ed25519, Data: 32 bytes}
	keyPrefix = []byte{0x08, 0x01, 0x12, 0x40}           // protobuf PrivateKey{Type: Ed25519, Data: 64 bytes}
	idPrefix  = append([]byte{0x00, 0x24}, pubPrefix...) // identity multihash of a PublicKey
)

func encode58(b []byte) string {
	var out []byte
	for n, m := new(big.Int).SetBytes(b), new(big.Int); n.Sign() > 0; {
		n.DivMod(n, big.NewInt(58), m)
		out = append([]byte{alphabet[m.Int64()]}, out...)
	}
	zeros := len(b) - len(bytes.TrimLeft(b, "\x00"))
	return strings.Repeat("1", zeros) + string(out)
}

func decode58(s string) ([]byte, error) {
	n := new(big.Int)
	for _, c := range s {
		i := strings.IndexRune(alphabet, c)
		if i < 0 {
			return nil, errors.New("not base58: " + s)
		}
		n.Mul(n, big.NewInt(58)).Add(n, big.NewInt(int64(i)))
	}
	zeros := len(s) - len(strings.TrimLeft(s, "1"))
	return append(make([]byte, zeros), n.Bytes()...), nil
}

// Sum is the CIDv0 of b: base58btc of its sha2-256 multihash.
func Sum(b []byte) string {
	h := sha256.Sum256(b)
	return encode58(append(cidPrefix, h[:]...))
}

// CheckCid fails when c is not a CIDv0.
func CheckCid(c string) error {
	b, err := decode58(c)
	if err != nil || len(b) != 34 || !bytes.HasPrefix(b, cidPrefix) {
		return errors.New("invalid cid: " + c)
	}
	return nil
}

func MarshalPublicKey(k ed25519.PublicKey) []byte { return append(pubPrefix[:4:4], k...) }

func MarshalPrivateKey(k ed25519.PrivateKey) []byte { return append(keyPrefix[:4:4], k...) }

func UnmarshalPrivateKey(b []byte) (ed25519.PrivateKey, error) {
	if len(b) != 68 || !bytes.HasPrefix(b, keyPrefix) {
		return nil, errors.New("not an Ed25519 private key")
	}
	return ed25519.PrivateKey(b[4:]), nil
}

// IDFromPublicKey is the peer id of k: base58btc of the identity multihash of its protobuf form.
func IDFromPublicKey(k ed25519.PublicKey) string {
	return encode58(append(idPrefix[:6:6], k...))
}

// PublicKeyFromID takes the key out of a peer id, and fails when id is not one.
func PublicKeyFromID(id string) (ed25519.PublicKey, error) {
	b, err := decode58(id)
	if err != nil || len(b) != 38 || !bytes.HasPrefix(b, idPrefix) {
		return nil, errors.New("invalid peer id: " + id)
	}
	return ed25519.PublicKey(b[6:]), nil
}

// Record is an IPNS-style name record: a Value under a peer id, with a sequence number, signed by
// the peer's key.
type Record struct {
	Value string
	Seq   uint64
	Sig   []byte
}

func (r *Record) signed() []byte { return []byte(fmt.Sprintf("%s\n%d", r.Value, r.Seq)) }

// NewRecord gives the encoded record of value with sequence number seq, signed with key.
func NewRecord(key ed25519.PrivateKey, value string, seq uint64) []byte {
	r := &Record{Value: value, Seq: seq}
	r.Sig = ed25519.Sign(key, r.signed())
	b, _ := json.Marshal(r)
	return b
}

// ParseRecord decodes b, and fails unless it is signed by the key inside peer id pid.
func ParseRecord(b []byte, pid string) (*Record, error) {
	key, err := PublicKeyFromID(pid)
	r := &Record{}
	if err == nil {
		err = json.Unmarshal(b, r)
	}
	if err == nil && !ed25519.Verify(key, r.signed(), r.Sig) {
		err = errors.New("the record for " + pid + " is not signed by its key")
	}
	return r, err
}
