import sys, os
os.makedirs(sys.argv[2], exist_ok=True)
