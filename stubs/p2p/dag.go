package p2p

import (
	"encoding/json"
	"errors"
	"io"
	"sort"
)

// Blocks gets and puts blocks by CID.
type Blocks interface {
	Get(cid string) ([]byte, error)
	Put(block []byte) (string, error)
}

// DagLink names a child block: a folder's entry, or one chunk of a file.
type DagLink struct {
	Name string `json:",omitempty"`
	Hash string
	Size int64 `json:",omitempty"`
}

// DagNode is a file (its Data, or the chunks its Links name, in order) or a folder (Dir, with Links
// sorted by name).
type DagNode struct {
	Dir   bool      `json:",omitempty"`
	Data  []byte    `json:",omitempty"`
	Links []DagLink `json:",omitempty"`
}

func put(bs Blocks, n *DagNode) (string, error) {
	b, err := json.Marshal(n)
	if err != nil {
		return "", err
	}
	return bs.Put(b)
}

func Get(bs Blocks, cid string) (*DagNode, error) {
	if err := CheckCid(cid); err != nil {
		return nil, err
	}
	b, err := bs.Get(cid)
	if err != nil {
		return nil, err
	}
	n := &DagNode{}
	return n, json.Unmarshal(b, n)
}

// AddFile stores what r gives in chunks of chunk bytes, and returns the file's CID.
func AddFile(bs Blocks, r io.Reader, chunk int) (string, error) {
	var links []DagLink
	buf := make([]byte, chunk)
	for {
		k, err := io.ReadFull(r, buf)
		if k > 0 {
			cid, err := put(bs, &DagNode{Data: buf[:k]})
			if err != nil {
				return "", err
			}
			links = append(links, DagLink{Hash: cid, Size: int64(k)})
		}
		if err == io.EOF || err == io.ErrUnexpectedEOF {
			break
		} else if err != nil {
			return "", err
		}
	}
	if len(links) == 1 {
		return links[0].Hash, nil
	}
	return put(bs, &DagNode{Links: links})
}

func EmptyDir(bs Blocks) (string, error) { return put(bs, &DagNode{Dir: true}) }

func dir(bs Blocks, cid string) (*DagNode, error) {
	d, err := Get(bs, cid)
	if err == nil && !d.Dir {
		err = errors.New(cid + " is not a folder")
	}
	return d, err
}

// AddLink returns the CID of folder cid with name linked to target, in place of any link of that name.
func AddLink(bs Blocks, cid, name, target string) (string, error) {
	d, err := dir(bs, cid)
	if err != nil {
		return "", err
	} else if err = CheckCid(target); err != nil {
		return "", err
	}
	links := []DagLink{{Name: name, Hash: target}}
	for _, l := range d.Links {
		if l.Name != name {
			links = append(links, l)
		}
	}
	sort.Slice(links, func(i, j int) bool { return links[i].Name < links[j].Name })
	return put(bs, &DagNode{Dir: true, Links: links})
}

// RemoveLink returns the CID of folder cid without its link name.
func RemoveLink(bs Blocks, cid, name string) (string, error) {
	d, err := dir(bs, cid)
	if err != nil {
		return "", err
	}
	var links []DagLink
	for _, l := range d.Links {
		if l.Name != name {
			links = append(links, l)
		}
	}
	if len(links) == len(d.Links) {
		return "", errors.New("no link named " + name)
	}
	return put(bs, &DagNode{Dir: true, Links: links})
}

// Refs adds cid and every block below it to seen.
func Refs(bs Blocks, cid string, seen map[string]bool) error {
	if seen[cid] {
		return nil
	}
	n, err := Get(bs, cid)
	if err != nil {
		return err
	}
	seen[cid] = true
	for _, l := range n.Links {
		if err := Refs(bs, l.Hash, seen); err != nil {
			return err
		}
	}
	return nil
}

// File reads a file's chunks as they are needed.
type File struct {
	bs   Blocks
	root *DagNode
	Size int64
}

func Open(bs Blocks, cid string) (*File, error) {
	n, err := Get(bs, cid)
	if err == nil && n.Dir {
		err = errors.New(cid + " is a folder")
	}
	if err != nil {
		return nil, err
	}
	f := &File{bs, n, int64(len(n.Data))}
	for _, l := range n.Links {
		f.Size += l.Size
	}
	return f, nil
}

// ReadAt reads into p from off, and gives how many bytes it read: fewer than len(p) at the end.
func (f *File) ReadAt(p []byte, off int64) (k int, err error) {
	links := f.root.Links
	if len(links) == 0 {
		links = []DagLink{{Size: int64(len(f.root.Data))}} // the root holds the data itself
	}
	for _, l := range links {
		if k == len(p) {
			break
		} else if off >= l.Size {
			off -= l.Size
			continue
		}
		chunk := f.root
		if l.Hash != "" {
			if chunk, err = Get(f.bs, l.Hash); err != nil {
				return k, err
			}
		}
		k += copy(p[k:], chunk.Data[off:])
		off = 0
	}
	return k, nil
}
