package p2p

import (
	"os"
	"path/filepath"
)

// Store is a datastore kept in a folder, one file a key: "blocks/<cid>", "pins/<cid>", "names/<peer id>".
type Store struct{ Dir string }

func OpenStore(dir string) (*Store, error) {
	for _, sub := range []string{"blocks", "pins", "names"} {
		if err := os.MkdirAll(filepath.Join(dir, sub), 0o755); err != nil {
			return nil, err
		}
	}
	return &Store{dir}, nil
}

func (s *Store) Put(key string, b []byte) error {
	return os.WriteFile(filepath.Join(s.Dir, key), b, 0o644)
}

func (s *Store) Get(key string) ([]byte, error) { return os.ReadFile(filepath.Join(s.Dir, key)) }

func (s *Store) Delete(key string) error { return os.Remove(filepath.Join(s.Dir, key)) }

// Keys lists the names kept under folder.
func (s *Store) Keys(folder string) ([]string, error) {
	entries, err := os.ReadDir(filepath.Join(s.Dir, folder))
	var keys []string
	for _, e := range entries {
		keys = append(keys, e.Name())
	}
	return keys, err
}
